/*
 * Implements CallbackContract without declaring any members of its own.
 */
package app.core;

public final class EmptyCallback implements CallbackContract {
}
