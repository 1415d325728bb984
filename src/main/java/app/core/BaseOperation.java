/*
 * Abstract base that adds no members of its own to FlowEmitter; subclasses supply its
 * implementation.
 */
package app.core;

public abstract class BaseOperation implements FlowEmitter {
}
