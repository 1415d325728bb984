/*
 * Pooled wrapper that holds back recycling of another ResourceResult while it is locked. obtain
 * takes an instance from a thread-safe pool and locks it around the resource. While it is locked,
 * recycle only records the request, and unlock then performs the deferred recycle. Once both have
 * happened, the inner resource is recycled and the wrapper is cleared and returned to the pool.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class LockedResource implements ResourceResult, ObjectPools.Poolable {
    public static final Pool pool = ObjectPools.threadSafe(20, new ObjectPools.Factory() {
        @Override
        public LockedResource create() {
            return new LockedResource();
        }
    });
    public boolean isLocked;
    public boolean isRecycled;
    public final ReleasableFlag stateVerifier = ReleasableFlag.create();
    public ResourceResult resource;

    public static LockedResource obtain(ResourceResult resource) {
        // The pool may return a wrapper from an earlier use, so init resets both flags and the
        // resource.
        LockedResource result = (LockedResource) Intrinsics.checkNotNull((LockedResource) pool.acquire());
        result.init(resource);
        return result;
    }

    public final void init(ResourceResult resource) {
        this.isRecycled = false;
        this.isLocked = true;
        this.resource = resource;
    }

    @Override
    public Class getResourceClass() {
        return this.resource.getResourceClass();
    }

    @Override
    public Object get() {
        return this.resource.get();
    }

    @Override
    public int getSize() {
        return this.resource.getSize();
    }

    @Override
    public synchronized void recycle() {
        this.stateVerifier.checkNotReleased();
        this.isRecycled = true;
        // Order example: recycle and then unlock means this call only sets isRecycled, and
        // unlock's call to recycle does the work. Unlock and then recycle means the work happens
        // here at once.
        if (!this.isLocked) {
            this.resource.recycle();
            returnToPool();
        }
    }

    private void returnToPool() {
        // The resource reference is dropped before release, so the pooled wrapper no longer holds
        // it.
        this.resource = null;
        pool.release(this);
    }

    @Override
    public ReleasableFlag getVerifier() {
        return this.stateVerifier;
    }

    public synchronized void unlock() {
        this.stateVerifier.checkNotReleased();
        // A second unlock throws, so each obtain allows exactly one unlock.
        if (this.isLocked) {
            this.isLocked = false;
            if (this.isRecycled) {
                recycle();
            }
        } else {
            throw new IllegalStateException("Already unlocked");
        }
    }
}
