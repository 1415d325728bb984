/*
 * Cancellation cause that also records whether its continuation has been resumed, and lets only
 * one caller succeed through an atomic flag.
 */
package app.core;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class ResumeOnce extends HandledThrowable {

    /**
     * One shared updater performs compare-and-set on each instance's volatile _resumed field; the
     * name string must match the declared field.
     */
    public static final AtomicIntegerFieldUpdater resumedUpdater = AtomicIntegerFieldUpdater.newUpdater(ResumeOnce.class, "_resumed");
    private volatile int _resumed = 0;

    public ResumeOnce(Continuation task, Throwable cause, boolean handled) {
        // A null cause is replaced by a CancellationException that names the task, so the
        // superclass always receives a non-null cause.
        super(cause == null ? new CancellationException("Continuation " + task + " was cancelled normally") : cause, handled);
    }

    // Succeeds only for the first caller.
    public final boolean tryResume() {
        return resumedUpdater.compareAndSet(this, 0, 1);
    }
}
