/*
 * Adds and deletes search-history keywords through the coroutine objects the app uses, running
 * each to completion with runBlocking. It then reads the rows back through the DAO of the shared
 * database. The application is set on AppContext first, before the database holder is touched.
 */
package app.history;

import static org.junit.Assert.assertEquals;

import app.finder.startup.AppContext;

import com.mi.appfinder.ui.globalsearch.zeroPage.history.History;

import java.util.List;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void run(Function2 coroutine) throws InterruptedException {
        // The app starts these on the IO dispatcher; Room refuses the main thread.
        BuildersKt.runBlocking(Dispatchers.getIO(), coroutine);
    }

    private static List<History> list(HistoryDao dao) throws Exception {
        // Room rejects queries on the main thread, so the read runs on a one-off executor and
        // get() waits for its result.
        return Executors.newSingleThreadExecutor().submit(dao::getHistories).get();
    }

    @Test
    public void addListDelete() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        HistoryDao dao = HistoryDatabaseHolder.instance.historyDao();
        run(new AddHistoryCoroutine("cat", 100L, null));
        run(new AddHistoryCoroutine("dog", 200L, null));
        // Adding "cat" again at time 300 updates its earlier entry rather than adding a row.
        run(new AddHistoryCoroutine("cat", 300L, null));

        List<History> histories = list(dao);
        // Two rows come back, newest first: cat at 300 ahead of dog at 200.
        assertEquals(2, histories.size());
        assertEquals("cat", histories.get(0).getKeyword());
        assertEquals(Long.valueOf(300L), histories.get(0).getTime());
        assertEquals("dog", histories.get(1).getKeyword());

        // Deleting by keyword removes the cat entry and leaves dog in place.
        run(new DeleteHistoryCoroutine("cat", null));
        histories = list(dao);
        assertEquals(1, histories.size());
        assertEquals("dog", histories.get(0).getKeyword());
    }
}
