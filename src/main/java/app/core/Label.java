/*
 * Declares an annotation with an optional string value, kept at runtime for reflection.
 */
package app.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Label {
    public String value() default "";
}
