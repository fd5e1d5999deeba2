/*
 * Function object that, like SegmentCreator, makes a new SemaphoreSegment from an id and the
 * previous segment, which may be null, with 0 as the third constructor argument.
 */
package app.concurrent.semaphore

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

object SegmentCreatorAlt : FunctionReferenceImpl(2, SemaphoreConstants::class.java, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1), Function2<Long, SemaphoreSegment?, SemaphoreSegment> {

    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        val maxSpinCycles = SemaphoreConstants.MAX_SPIN_CYCLES
        return SemaphoreSegment(id, prev, 0)
    }
}
