package app.core;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.CoroutineContext;

public final class LifecycleScope extends StandaloneCoroutineBase {
    public final Continuation job;

    public LifecycleScope(CoroutineContext context, Function2 block) {
        super(context, false);
        // The coroutine is created but not started; onStart is what starts it.
        this.job = CoroutineIntrinsics.createCoroutineUnintercepted(block, this, this);
    }

    @Override
    public void onStart() {
        CancellableStarter.startCoroutineCancellable(this.job, this);
    }
}
