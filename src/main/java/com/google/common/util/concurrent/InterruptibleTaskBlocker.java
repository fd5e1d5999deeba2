/*
 * Wraps a task in an AbstractOwnableSynchronizer so that a thread can be recorded as its exclusive
 * owner through setOwner. Its run method does nothing, and toString shows the wrapped task.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.locks.AbstractOwnableSynchronizer;

public final class InterruptibleTaskBlocker extends AbstractOwnableSynchronizer implements Runnable {
    public final M_2 task;

    public InterruptibleTaskBlocker(M_2 task) {
        this.task = task;
    }

    public static void setOwner(InterruptibleTaskBlocker futureTaskWithOwnerThread, Thread thread) {
        futureTaskWithOwnerThread.setExclusiveOwnerThread(thread);
    }

    @Override
    public final void run() {
    }

    @Override
    public final String toString() {
        return this.task.toString();
    }
}
