/*
 * Runs a suspending block to completion on the calling thread and returns its result. runBlocking
 * first chooses the event loop that the BlockingTask will run while waiting. If the context has no
 * interceptor, it adds the thread's event loop from ThreadEventLoops. Otherwise it reuses the
 * given LoopDispatcher when that dispatcher should be processed from the context, or falls back to
 * the thread's current loop. The task is then started with the block, and joinBlocking returns its
 * value.
 */
package app.core;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineStart;

public abstract class BlockingRunner {
    public static final Object runBlocking(CoroutineContext context, Function2 block) {
        LoopDispatcher interceptor;
        CoroutineContext newContext;
        Thread currentThread = Thread.currentThread();
        final ContinuationInterceptor interceptor2 = (ContinuationInterceptor) context.get(ContinuationInterceptor.Key);
        // With no dispatcher given, the thread's own loop becomes both the context interceptor and
        // the loop that the blocked thread runs.
        if (interceptor2 == null) {
            LoopDispatcher eventLoop = ThreadEventLoops.INSTANCE.getEventLoop();
            newContext = CoroutineContextKt.d(GlobalCoroutineScope.INSTANCE, context.plus(eventLoop));
            interceptor = eventLoop;
        } else {
            interceptor = interceptor2 instanceof LoopDispatcher ? (LoopDispatcher) interceptor2 : null;
            if (interceptor != null) {
                LoopDispatcher eventLoop2 = interceptor.shouldBeProcessedFromContext() ? interceptor : null;
                if (eventLoop2 == null) {
                    interceptor = ThreadEventLoops.INSTANCE.currentOrNull();
                }
            } else {
                interceptor = ThreadEventLoops.INSTANCE.currentOrNull();
            }
            // With a caller-supplied interceptor, the context is left unchanged; the loop found
            // above, which may be null, is only what the waiting thread processes.
            newContext = CoroutineContextKt.d(GlobalCoroutineScope.INSTANCE, context);
        }
        BlockingTask coroutine = new BlockingTask(newContext, currentThread, interceptor);
        coroutine.start(CoroutineStart.DEFAULT, coroutine, block);
        return coroutine.joinBlocking();
    }

    /**
     * Bit 1 of mask marks context as omitted, so it defaults to EmptyCoroutineContext, which holds
     * no interceptor.
     */
    public static Object runBlocking$default(CoroutineContext context, Function2 block, int mask, Object marker) {
        if ((1 & mask) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        return CoroutineBuilders.runBlocking(context, block);
    }
}
