/*
 * Provides a one-shot cancel flag that also fires an optional listener and an optional platform
 * CancellationSignal, guarding its fields with the object's own monitor. cancel() sets the flag
 * under the lock and then runs the callbacks outside it while inCancelCallback is true.
 * setOnCancelListener waits on that flag so that swapping the listener cannot overlap a running
 * callback. A listener set after cancellation is invoked right away.
 */
package app.core;

import android.os.CancellationSignal;

public final class CancellationHelper {
    public Object cancellationSignal;
    public OnCancelListener cancelListener;
    public boolean cancelled;
    public boolean inCancelCallback;

    public CancellationHelper() {
    }

    /**
     * Cancels once; the listener and the framework signal are notified outside the lock.
     */
    public void cancel() {
        OnCancelListener listener;
        Object cancellationSignalObj;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            // Set before the lock is released, so setOnCancelListener blocks until both callbacks
            // have returned.
            inCancelCallback = true;
            listener = cancelListener;
            cancellationSignalObj = cancellationSignal;
        }
        try {
            if (listener != null) {
                listener.onCancel();
            }
            if (cancellationSignalObj != null) {
                CancellationSignalCompat.cancelSignal(cancellationSignalObj);
            }
        } finally {
            synchronized (this) {
                inCancelCallback = false;
                // Wakes threads parked in waitForCallbacks. It sits in finally, so a throwing
                // listener cannot leave waiters blocked forever.
                notifyAll();
            }
        }
    }

    public void setOnCancelListener(OnCancelListener listener) {
        synchronized (this) {
            waitForCallbacks();
            if (cancelListener == listener) {
                return;
            }
            cancelListener = listener;
            if (!cancelled || listener == null) {
                return;
            }
        }
        // Runs outside the lock, so a listener set after cancel() still fires, once for this call,
        // without holding the monitor.
        listener.onCancel();
    }

    /**
     * Must be called while holding this object's monitor, because wait() throws
     * IllegalMonitorStateException otherwise. Interrupts are swallowed and the loop keeps waiting.
     */
    public final void waitForCallbacks() {
        while (inCancelCallback) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public abstract static class CancellationSignalCompat {
        public static CancellationSignal createSignal() {
            return new CancellationSignal();
        }

        public static void cancelSignal(Object cancellationSignal) {
            ((CancellationSignal) cancellationSignal).cancel();
        }
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
