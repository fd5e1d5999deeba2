/*
 * Contract for a semaphore waiter: cancellation check, resume attempt and final resumption.
 */
package app.concurrent.semaphore;

public interface SemaphoreWaiter {

    boolean isCancelled();

    Object tryResume(Object value, jc.c_2 continuation);

    void resumeWaiter(Object token);
}
