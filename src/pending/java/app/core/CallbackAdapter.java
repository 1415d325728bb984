/*
 * Passes notifyEvent and queryEvent straight to the EventDispatcher singleton with the same
 * arguments, returning its query result unchanged.
 */
package app.core;

public class CallbackAdapter implements EventCallback {
    @Override
    public void notifyEvent(long j, int i, int i2) {
        EventDispatcher.getInstance().notifyEvent(j, i, i2);
    }

    @Override
    public int queryEvent(long j, int i, int i2, int i3) {
        return EventDispatcher.getInstance().queryEvent(j, i, i2, i3);
    }
}
