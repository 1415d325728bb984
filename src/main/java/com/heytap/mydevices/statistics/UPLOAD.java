/*
 * Method annotation that pairs a log tag with an event id, kept at runtime so reflection can read
 * both.
 */
package com.heytap.mydevices.statistics;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface UPLOAD {

    String logTag();

    String eventId();
}
