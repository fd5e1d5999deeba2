/*
 * A thread whose run behaviour is fixed by a mode chosen at construction. The name-only
 * constructor picks 1, runnable plus name picks 3, group plus name picks 4, and the int
 * constructor takes the mode as given. Modes 0 and 2 lower the priority and then run the Runnable.
 * Mode 1 services timed-out tasks, mode 4 parks until interrupted, and any other mode runs
 * normally.
 */
package app.thread;

import android.support.v4.media.session.d_2;

import bytestring.Task;

public final class PriorityThread extends Thread {
    public final int mode;

    public PriorityThread(String name) {
        super(name);
        this.mode = 1;
    }

    public PriorityThread(Runnable block, String name) {
        super(block, name);
        this.mode = 3;
    }

    public PriorityThread(ThreadGroup group, String name) {
        super(group, name);
        this.mode = 4;
    }

    public PriorityThread(int i, Runnable block) {
        super(block);
        this.mode = i;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                // Android priorities are nice values, so 9 is lower than the default 0.
                android.os.Process.setThreadPriority(9);
                super.run();
                return;
            case 1:
                // Watchdog loop: runs each polled task until the poll returns the current head.
                while (true) {
                    try {
                        while (true) {
                            Task task;
                            synchronized (Task.class) {
                                // The Task.class lock covers both the poll and the head
                                // comparison, so head cannot change between them.
                                task = d_2.awaitTimeout();
                                if (task == Task.head) {
                                    Task.head = null;
                                    return;
                                }
                            }
                            // A null poll just loops again; onTimeout runs outside the lock, so
                            // other users of Task.class are not held up by it.
                            if (task != null) {
                                task.onTimeout();
                            }
                        }
                    } catch (InterruptedException ignored) {
                    }
                }
            case 2:
                android.os.Process.setThreadPriority(9);
                super.run();
                return;
            case 4:
                // Parks the thread at the lowest priority until it is interrupted.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
                // wait() releases this thread's monitor. A notify only wakes the loop to wait
                // again, so only an interrupt ends the thread.
                synchronized (this) {
                    try {
                        while (true) {
                            wait();
                        }
                    } catch (InterruptedException ignored) {}
                }
                return;
            default:
                super.run();
        }
    }
}
