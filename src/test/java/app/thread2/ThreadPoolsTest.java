/*
 * Checks ThreadPools' two shared executors. Three tasks go to serialExecutor and one goes to
 * ioExecutor. One latch waits for all four tasks. The test then checks that the serial tasks ran
 * in submission order and that every task ran on a thread whose name starts with either pool's
 * prefix.
 */
package app.thread2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolsTest {

    @Test
    public void poolsRunTasksOnTheirNamedThreadsAndTheSerialOneInOrder() throws Exception {
        // Both lists are synchronized because pool threads append to them while the test thread
        // reads them later.
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        List<String> threads = Collections.synchronizedList(new ArrayList<>());
        // The count of 4 is the three serial tasks plus the one io task.
        CountDownLatch done = new CountDownLatch(4);
        for (int i = 0; i < 3; i++) {
            // n copies i so that the lambda captures an effectively final value.
            int n = i;
            ThreadPools.serialExecutor.execute(() -> {
                order.add(n);
                threads.add(Thread.currentThread().getName());
                done.countDown();
            });
        }
        ThreadPools.ioExecutor.execute(() -> {
            threads.add(Thread.currentThread().getName());
            done.countDown();
        });
        // The latch is given at most 5 seconds; false here means at least one task never ran.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // [0, 1, 2] shows that the serial executor runs tasks one after another in the order they
        // were submitted.
        assertEquals(Arrays.asList(0, 1, 2), order);
        for (String name : threads) {
            assertTrue(name, name.startsWith("serial_task_executor") || name.startsWith("ioThreadPool"));
        }
    }
}
