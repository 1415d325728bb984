/*
 * Converts a callback event with EventMapper and hands it to the listener attached to a result.
 */
package app.core;

/**
 * Dispatcher to notify a callback result.
 */
public final class CallbackDispatcher {

    public static final CallbackDispatcher instance = new CallbackDispatcher();

    public static final void dispatch(CallbackEvent event, Response2 result) {
        ResultListener listener;
        // A null result, or one without a listener, returns quietly without notifying anyone.
        if (result != null
                && (listener = result.getListener()) != null) {
            listener.onResult(EventMapper.map(event));
        }
    }
}
