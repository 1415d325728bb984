/*
 * Annotation carrying a required string value and an encoded flag that defaults to false.
 */
package app.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * RUNTIME retention keeps the annotation readable through reflection while the program runs.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface LookupKey {
    public abstract boolean encoded() default false;

    public abstract String value();
}
