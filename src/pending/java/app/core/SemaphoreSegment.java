/*
 * Segment holding a semaphore's slots. The slot array length and getMaxSlots both come from
 * SemaphoreKt.f(), and a cancelled slot is overwritten with the value from SemaphoreKt.c().
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.sync.SemaphoreKt;

public final class SemaphoreSegment extends Segment {

    public final AtomicReferenceArray slots = new AtomicReferenceArray<>(SemaphoreKt.f());

    public SemaphoreSegment(long id, SemaphoreSegment previous, int pointers) {
        super(id, previous, pointers);
    }

    @Override
    public int getMaxSlots() {
        return SemaphoreKt.f();
    }

    @Override
    public void onCancellation(int index, Throwable cause, CoroutineContext context) {
        // Mark the slot as cancelled.
        Scope2 cancelled = SemaphoreKt.c();
        getSlots().set(index, cancelled);
        // The slot is marked before onSlotCleaned is called, so the base Segment is told only
        // after the slot holds the marker.
        onSlotCleaned();
    }

    public final AtomicReferenceArray getSlots() {
        return this.slots;
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + ']';
    }
}
