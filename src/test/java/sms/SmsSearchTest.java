/*
 * An in-memory ContentProvider, seeded through the sms helper, stands in for the SMS store. The
 * first test runs SmsSearchProvider.openItem with a dispatcher that runs each task inline, so
 * every result is reported before the assertions read it. The other two tests use the dispatcher
 * from SearchSourceManager, which must run tasks off the calling thread. They coordinate with
 * latches and bound every wait so that a dead or stuck thread fails the test instead of hanging
 * it.
 */
package sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mi.appfinder.common.bean.FinderContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ai.NamedRunnable;
import app.ai.TaskDispatcher;
import app.finder.json.MultiImageHolder;
import app.finder.search.FinderSearchRequest;
import app.finder.search.SearchResultHandler;
import app.finder5.SearchParams;
import app.search6.SearchSourceManager;
import app.search6.ViewFader;
import model.BodyEntity;

/**
 * A typed query finds the messages whose body holds it, through the SMS source and the finder's
 * result handler, into the merged SMS container that the search request reports; sources that answer at
 * once, each on its own thread, all land in the merge.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsSearchTest {

    /** The device's SMS store: an in-memory table under the "sms" authority. */
    public static class SmsStore extends ContentProvider {
        /**
         * Created in onCreate, which Robolectric.setupContentProvider invokes, so it is set before
         * any query or insert.
         */
        SQLiteDatabase db;
        @Override public boolean onCreate() {
            // A null path opens an in-memory database, so each registered store starts empty and
            // nothing outlives the test.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, person INTEGER, body TEXT, date INTEGER, type INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored and every query goes to the one table; the caller's projection,
            // selection, arguments and order pass through with no grouping.
            return db.query("sms", projection, selection, args, null, null, order);
        }
        /**
         * Returns the uri it was given rather than a row uri. Delete and update change nothing and
         * report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { db.insert("sms", null, values); return uri; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Inserts one message row straight into the store. The uri passed is immaterial because insert
     * ignores it, and person is left null.
     */
    private static void sms(SmsStore store, String address, String body, long date) {
        ContentValues row = new ContentValues();
        row.put("address", address);
        row.put("body", body);
        row.put("date", date);
        row.put("type", 1);
        store.insert(SmsSearchProvider.smsUri, row);
    }

    @Test
    public void queryFindsMessagesByBody() {
        // Registering under the "sms" authority makes content queries on that authority reach this
        // store.
        SmsStore store = Robolectric.setupContentProvider(SmsStore.class, "sms");
        // Only this body contains "code", so exactly one of the two rows should match.
        sms(store, "+15550100", "Your code is 1234", 2000);
        sms(store, "+15550111", "Lunch at noon?", 1000);
        List<MultiImageHolder> reported = new ArrayList<>();
        SearchParams params = new SearchParams();
        params.callback = reported::add;
        FinderSearchRequest request = new FinderSearchRequest(params, null, null, null, "code");
        // Runs each submitted task on the calling thread, so openItem has finished the search
        // before it returns; flush has nothing queued to drain.
        TaskDispatcher now = new TaskDispatcher() {
            @Override public void flush() { }
            @Override public void submit(NamedRunnable task) { task.run(); }
        };

        new SmsSearchProvider(RuntimeEnvironment.getApplication(), now)
                .openItem(RuntimeEnvironment.getApplication(), "code", 5, new ViewFader(new SearchResultHandler(request, 0L), false));

        // One report from the request, holding the merged SMS container.
        assertEquals(1, reported.size());
        FinderContainer container = (FinderContainer) ((List) reported.get(0).primary).get(0);
        assertEquals(29, container.mContainerType);
        // A single element shows the "Lunch at noon?" row was filtered out by its body.
        assertEquals(1, container.mElements.size());
        BodyEntity found = (BodyEntity) container.mElements.get(0);
        assertEquals("+15550100", found.address);
        assertEquals("Your code is 1234", found.body);
    }

    @Test
    public void sourcesAnsweringAtOnceAllLandInTheMerge() throws Exception {
        // Tasks here must run on other threads: an inline run would block forever on start.await
        // inside submit.
        TaskDispatcher dispatcher = new SearchSourceManager(RuntimeEnvironment.getApplication(), null).getDispatcher();
        // A hundred rounds give the two overlapping onResult calls repeated chances to race in the
        // merge.
        for (int query = 0; query < 100; query++) {
            FinderSearchRequest request = new FinderSearchRequest(new SearchParams(), null, null, null, "q" + query);
            SearchResultHandler handler = new SearchResultHandler(request, 0L);
            // Both tasks wait on start until both are submitted, so their results arrive as nearly
            // together as possible; answered counts the two results.
            CountDownLatch start = new CountDownLatch(1);
            CountDownLatch answered = new CountDownLatch(2);
            // The SMS and the settings sources, eight container types each.
            for (int source = 1; source <= 2; source++) {
                List<FinderContainer> containers = new ArrayList<>();
                // Types are source*100+type: 100 to 107 for the first source and 200 to 207 for
                // the second. That gives 16 distinct types, so no container replaces another in
                // the merge.
                for (int type = 0; type < 8; type++) containers.add(new FinderContainer("", source * 100 + type, new ArrayList<>()));
                String name = source == 1 ? "SmsQueryTask" : "setting_search";
                dispatcher.submit(new NamedRunnable() {
                    @Override public String getName() { return name; }
                    @Override public void run() {
                        try {
                            start.await();
                        } catch (InterruptedException e) {
                            // An interrupted task returns without counting down, so the await
                            // below times out and fails.
                            return;
                        }
                        handler.onResult(new MultiImageHolder(5, "", containers));
                        answered.countDown();
                    }
                });
            }
            start.countDown();
            // The five-second bound turns a dead or stuck source thread into a failure naming the
            // round, instead of a hang.
            assertTrue("a source's thread died at query " + query, answered.await(5, TimeUnit.SECONDS));
            // 2 sources × 8 types = 16. A smaller count means one concurrent onResult lost the
            // other source's containers.
            assertEquals(16, request.cache.getContainers().size());
        }
    }

    @Test
    public void aSourceThatThrowsLeavesItsThreadToTheNextQuery() throws Exception {
        TaskDispatcher dispatcher = new SearchSourceManager(RuntimeEnvironment.getApplication(), null).getDispatcher();
        // Only the second, non-failing task counts this down, so the await passes only if a task
        // under the same name still runs after the first one threw.
        CountDownLatch answered = new CountDownLatch(1);
        for (int query = 0; query < 2; query++) {
            boolean fails = query == 0;
            dispatcher.submit(new NamedRunnable() {
                @Override public String getName() { return "SmsQueryTask"; }
                @Override public void run() {
                    if (fails) throw new IllegalStateException("the SMS query failed");
                    answered.countDown();
                }
            });
        }
        assertTrue("the SMS source's thread died with the failed query", answered.await(5, TimeUnit.SECONDS));
    }
}
