/*
 * Type-level marker with a version number that defaults to 1, kept at runtime so reflection can
 * read it.
 */
package com.heytap.mydevices.statistics;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface StatisticsBean {
    long version() default 1;
}
