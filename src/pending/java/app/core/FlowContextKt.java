/*
 * Helpers for collecting flows in a given coroutine context. Collectors are wrapped unless they
 * are already of a pass-through type, and flows become a ChannelFlow when they are not one
 * already. withUndispatchedContext runs a block between two paired ThreadContextKt calls.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.internal.ChannelFlow;
import kotlinx.coroutines.flow.internal.UndispatchedContextCollector;
import kotlinx.coroutines.internal.ThreadContextKt;

public abstract class FlowContextKt {

    public static final FlowEmitter wrapCollector(FlowEmitter flowEmitter, CoroutineContext coroutineContext) {
        return undispatchedCollector(flowEmitter, coroutineContext);
    }

    public static final ChannelFlow toChannelFlow(DeviceFlow deviceFlow) {
        return deviceFlow instanceof ChannelFlow ? (ChannelFlow) deviceFlow : new BufferedDeviceFlow(deviceFlow, null, 0, null, 14, null);
    }

    public static final Object withUndispatchedContext(CoroutineContext coroutineContext, Object obj, Object obj2, Function2 function2, Continuation continuation) {
        Object t = ThreadContextKt.c(coroutineContext, obj2);
        Object result;
        try {
            result = ((Function2) FunctionCasts.checkArity(function2, 2)).invoke(obj, new DelegatingContinuation(continuation, coroutineContext));
        } finally {
            ThreadContextKt.a(coroutineContext, t);
        }
        // The block suspended instead of returning a value.
        if (result == CoroutineMarkers.suspended()) {
            SuspendProbes.onSuspended(continuation);
        }
        return result;
    }
    public static Object withUndispatchedContext(CoroutineContext coroutineContext, Object obj, Object obj2, Function2 function2, Continuation continuation, int i2, Object obj3) {
        // Bit 4 of i2 replaces obj2 with ThreadContextKt.b(coroutineContext); for example i2 = 4
        // discards the given obj2, while i2 = 0 keeps it.
        if ((i2 & 4) != 0) {
            obj2 = ThreadContextKt.b(coroutineContext);
        }
        return withUndispatchedContext(coroutineContext, obj, obj2, function2, continuation);
    }

    public static final FlowEmitter undispatchedCollector(FlowEmitter flowEmitter, CoroutineContext coroutineContext) {
        // DirectCollector and ContextFreeCollector instances are returned as they are; any other
        // collector is wrapped with the context.
        return ((flowEmitter instanceof DirectCollector) || (flowEmitter instanceof ContextFreeCollector)) ? flowEmitter : new UndispatchedContextCollector(flowEmitter, coroutineContext);
    }
}
