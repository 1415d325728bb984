/*
 * Throws NullPointerException, using the given text as its message, when the reference is null;
 * otherwise returns quietly.
 */
package app.core;

public abstract class ParamChecks {

    public static void checkNotNull(Object nullableReference, String errorMessageTemplate) {
        if (nullableReference == null) {
            throw new NullPointerException(errorMessageTemplate);
        }
    }
}
