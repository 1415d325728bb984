/*
 * Coroutine that owns a channel. Normal completion closes the channel without a cause. A failure
 * closes it with that exception, and the failure is reported only when that close does not succeed
 * and the failure is not flagged unhandled.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

/**
 * Coroutine backed by a [CoroutineChannel].
 */
public final class ChannelJob extends ChannelBackedCoroutine implements ChannelProducerScope {

    public ChannelJob(CoroutineContext parentContext,
            CoroutineChannel channel) {
        super(parentContext, channel, true, true);
    }

    @Override
    public void handleException(Throwable exception,
            boolean unhandled) {
        if (channel().closeWithCause(exception)) {
            return;
        }
        if (unhandled) {
            return;
        }
        ExceptionReporter.report(getContext(), exception);
    }

    @Override
    public void onResult(Object result) {
        // The cast throws ClassCastException for any result that is not a UnitValue.
        finish((UnitValue) result);
    }

    public void finish(UnitValue result) {
        Predicate.Companion.closeChannel(channel(), null, 1, null);
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }
}
