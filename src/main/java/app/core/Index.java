/*
 * Annotation kept at runtime that carries an int index, which is 0 unless set.
 */
package app.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Index {
    int index() default 0;
}
