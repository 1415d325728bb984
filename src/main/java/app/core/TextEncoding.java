/*
 * Annotation readable at runtime by reflection, carrying a value string and an encoding that
 * defaults to "binary".
 */
package app.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TextEncoding {
    String value() default "";

    String encoding() default "binary";
}
