/*
 * Contract for collecting into a FlowEmitter with a Continuation, returning an Object.
 */
package app.core;

public interface Collector {

  Object collect(FlowEmitter collector, Continuation continuation);
}
