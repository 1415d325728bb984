/*
 * Extends Provider with getTargetClass, which returns an untyped Class.
 */
package app.core;

public interface TargetClassProvider extends Provider {
    Class getTargetClass();
}
