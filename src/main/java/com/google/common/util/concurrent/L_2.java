package com.google.common.util.concurrent;

import java.util.concurrent.locks.AbstractOwnableSynchronizer;

/**
 * Extends the synchronizer only to record an owner thread. run does nothing, and toString shows
 * the wrapped task.
 */
public final class L_2 extends AbstractOwnableSynchronizer implements Runnable {
    public final M_2 g;

    public L_2(M_2 task) {
        this.g = task;
    }

    public static void a(L_2 futureTaskWithOwnerThread, Thread thread) {
        futureTaskWithOwnerThread.setExclusiveOwnerThread(thread);
    }

    @Override
    public final void run() {
    }

    @Override
    public final String toString() {
        return this.g.toString();
    }
}
