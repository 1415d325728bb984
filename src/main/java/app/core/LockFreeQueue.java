/*
 * Wraps a kotlinx coroutines LockFreeTaskQueueCore in a volatile reference so the queue can grow
 * or close without locks. Every operation reads the current core and tries the call on it. When
 * the core reports that it must be replaced, the operation swaps in core.next() with compareAndSet
 * and retries. Losing that race does no harm, because the thread that won it has already installed
 * the successor.
 */
package app.core;

import kotlinx.coroutines.internal.LockFreeTaskQueueCore;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class LockFreeQueue {

    /**
     * Reflective updater bound to _cur; every read and swap of the current core goes through it.
     */
    public static final AtomicReferenceFieldUpdater CUR_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class, Object.class, "_cur");

    // Accessed through CUR_UPDATER by name, so the field must stay "_cur".
    private volatile Object _cur;

    public LockFreeQueue(boolean singleConsumer) {
        // The first core starts with capacity 8; later cores come only from next().
        this._cur = new LockFreeTaskQueueCore(8, singleConsumer);
    }

    public final boolean addLast(Object element) {
        AtomicReferenceFieldUpdater updater = CUR_UPDATER;
        while (true) {
            LockFreeTaskQueueCore core = (LockFreeTaskQueueCore) updater.get(this);
            int result = core.addLast(element);
            // 0: added, 2: rejected, 1: the current core has to be replaced by its successor
            if (result == 0) {
                return true;
            }
            // Any code other than 0, 1 or 2 loops back and retries against a freshly read core.
            if (result != 1) {
                if (result != 2) {
                    continue;
                }
                // Code 2 means the queue refuses the element, as after close(), so the caller gets
                // false.
                return false;
            }
            CUR_UPDATER.compareAndSet(this, core, core.next());
        }
    }

    public final int size() {
        return ((LockFreeTaskQueueCore) CUR_UPDATER.get(this)).getSize();
    }

    public final void close() {
        AtomicReferenceFieldUpdater updater = CUR_UPDATER;
        while (true) {
            LockFreeTaskQueueCore core = (LockFreeTaskQueueCore) updater.get(this);
            // A false result means this core has to be replaced before the close can take effect.
            if (core.close()) {
                return;
            }
            CUR_UPDATER.compareAndSet(this, core, core.next());
        }
    }

    public final Object removeFirstOrNull() {
        AtomicReferenceFieldUpdater updater = CUR_UPDATER;
        while (true) {
            LockFreeTaskQueueCore core = (LockFreeTaskQueueCore) updater.get(this);
            Object element = core.removeFirstOrNull();
            // REMOVE_FROZEN means the core is frozen, so move to the successor and retry; any
            // other value, including null for an empty queue, is the answer.
            if (element != LockFreeTaskQueueCore.REMOVE_FROZEN) {
                return element;
            }
            CUR_UPDATER.compareAndSet(this, core, core.next());
        }
    }
}
