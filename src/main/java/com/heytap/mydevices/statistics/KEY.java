/*
 * Field annotation that names a statistics key. Runtime retention keeps the key readable through
 * reflection.
 */
package com.heytap.mydevices.statistics;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface KEY {

    String key();
}
