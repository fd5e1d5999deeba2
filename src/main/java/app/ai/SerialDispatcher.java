package app.ai;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the submitted tasks one at a time, in order, on one worker thread made by the thread
 * factory on the first submit. flush drops the tasks that have not started yet.
 */
public final class SerialDispatcher implements TaskDispatcher {
    private final ThreadFactory threadFactory;
    private final LinkedBlockingQueue<NamedRunnable> queue = new LinkedBlockingQueue<>();
    private Thread worker;

    public SerialDispatcher(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    @Override
    public synchronized void submit(NamedRunnable task) {
        queue.add(task);
        if (worker == null) {
            worker = threadFactory.newThread(() -> {
                try {
                    while (true) {
                        NamedRunnable next = queue.take();
                        try {
                            next.run();
                        } catch (RuntimeException e) {
                            Thread current = Thread.currentThread();
                            current.getUncaughtExceptionHandler().uncaughtException(current, e);
                        }
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            worker.start();
        }
    }

    @Override
    public void flush() {
        queue.clear();
    }
}
