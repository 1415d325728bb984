/*
 * Abstract base for FlowEmitter implementations; it adds no members of its own.
 */
package app.core;

public abstract class AbstractFlowEmitter implements FlowEmitter {
}
