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

    /**
     * Throws IllegalArgumentException carrying the given message when the condition is false.
     */
    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
