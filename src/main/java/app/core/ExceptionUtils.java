/*
 * Returns the given throwable unchanged, rejecting null, runtime exceptions and errors through
 * Checks.checkArgument.
 */
package app.core;

public abstract class ExceptionUtils {

    public static Throwable ensureChecked(Throwable e) {
        Checks.checkArgument(e != null && !(e instanceof RuntimeException) && !(e instanceof Error),
                "Not a checked exception: " + e);
        return e;
    }

}
