package app.core;

/**
 * {@link FlowEmitter}实现的抽象基类。
 */
public abstract class BaseOp implements FlowEmitter {
}
