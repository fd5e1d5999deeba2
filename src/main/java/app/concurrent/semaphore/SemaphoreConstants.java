/*
 * Holds the tuning numbers and marker tokens the semaphore classes share; SEGMENT_SIZE sizes each
 * SemaphoreSegment's slot array, and CANCELLED is what a cancelled slot holds.
 */
package app.concurrent.semaphore;

import Lc.v_2;

public abstract class SemaphoreConstants {

    public static final int SEGMENT_SIZE = Lc.a.l("kotlinx.coroutines.semaphore.segmentSize", 16, 0, 0, 12);
    public static final int MAX_SPIN_CYCLES = Lc.a.l("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 0, 0, 12);
    public static final v_2 PERMIT = new v_2("PERMIT", 0);
    public static final v_2 TAKEN = new v_2("TAKEN", 0);
    public static final v_2 BROKEN = new v_2("BROKEN", 0);
    public static final v_2 CANCELLED = new v_2("CANCELLED", 0);
}
