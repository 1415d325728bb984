/*
 * Takes one value per emit call together with the calling continuation and returns an Object
 * result.
 */
package app.core;

public interface FlowEmitter {
    Object emit(Object value, Continuation continuation);
}
