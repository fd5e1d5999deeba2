package app.concurrent.semaphore;

import Lc.t_2;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends t_2 {
    /**
     * The slot count comes from SEGMENT_SIZE, so g() must return the same constant to keep indexes
     * in range.
     */
    public final AtomicReferenceArray slots = new AtomicReferenceArray(SemaphoreConstants.SEGMENT_SIZE);

    public SemaphoreSegment(long id, SemaphoreSegment semaphoreSegment, int count) {
        super(id, semaphoreSegment, count);
    }

    // Number of slots held by one segment.
    @Override
    public final int g() {
        return SemaphoreConstants.SEGMENT_SIZE;
    }

    // Marks the slot as cancelled and lets the segment update its state.
    @Override
    public final void h(int index, jc.h_2 coroutineContext) {
        // The slot is marked before i() is called, so i() sees the cancellation.
        this.slots.set(index, SemaphoreConstants.CANCELLED);
        i();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.i + ", hashCode=" + hashCode() + "]";
    }
}
