/*
 * Single-method interface that turns a HandlerSpec into a CallHandler; each implementation decides
 * how.
 */
package app.core;

public interface HandlerFactory {
    CallHandler createHandler(HandlerSpec spec);
}
