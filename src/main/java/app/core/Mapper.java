/*
 * Single-method contract that turns one untyped object into another.
 */
package app.core;

public interface Mapper {
    Object apply(Object input);
}
