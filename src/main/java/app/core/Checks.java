package app.core;

public abstract class Checks {

    /**
     * Throws NullPointerException carrying the given message when value is null, and otherwise has
     * no effect.
     */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
