/*
 * Single-method contract that turns an untyped query object into another object.
 */
package app.core;

public interface QueryConverter2 {

    Object convertQuery(Object data);
}
