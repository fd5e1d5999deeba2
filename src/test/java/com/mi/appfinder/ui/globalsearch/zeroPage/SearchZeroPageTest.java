/*
 * Covers the search screen's zero page in four scenarios run under Robolectric: search history,
 * recommended apps with pre-install icons, taps and pulls on the page, and the news card's channel
 * tabs. Asynchronous work is awaited with until, which alternates main-looper idling with real
 * sleeps. Stored history is read through the Room DAO on a helper thread. Most tests use a lazily
 * created application, so packages, usage stats and preferences can be staged before the screen
 * starts. The tests overwrite app-wide statics (preferences, RetrofitHelper fields, singleton
 * managers); only the news test restores the RetrofitHelper ones.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.ui.drawer.FinderActivityTest;
import com.mi.appfinder.ui.globalsearch.SearchActivity;
import com.mi.appfinder.ui.globalsearch.SearchActivityTest;
import com.mi.appfinder.ui.globalsearch.SearchContainerView;
import com.mi.appfinder.ui.globalsearch.zeroPage.history.History;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import androidx.viewpager2.widget.ViewPager2;

import com.mi.appfinder.ui.globalsearch.zeroPage.news.SlidingTabLayout;

import app.finder.startup.AppContext;
import app.history.HistoryDatabaseHolder;
import app.feed.SuggestAdapter;
import app.predownload.IconItemState;
import app.predownload.PreInstallIconManager;
import app.search.config2.ServerConfig;
import app.search.config2.SearchPrefs;
import network.RetrofitHelper;
import newsserver.NewsServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The queries searched in the search screen show, newest first, as the history row of the zero page
 * opened again (beside the recommended apps, from the empty query's result); the row's edit button
 * (its picture shown, touched at its centre) turns on removal of a tapped entry, tapped again asks to clear them, and the confirm empties the
 * history and drops the row.
 * The news card shows the feed server's channels as tabs; a tab switches the pager to its channel and is
 * drawn as the chosen one.
 * The recommended apps row shows the recently used apps with their icons and the server config's
 * pre-install icons in their slots, counts their shows, and a tapped icon opens its deeplink; a tap
 * below the list closes the screen. A pull on the page refreshes it and moves it back, ready for the next pull.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchZeroPageTest {
    /**
     * Polls at most 200 rounds, each idling the main looper and then sleeping 25 ms of real time
     * for other threads, so roughly five seconds at most. The closing assertTrue evaluates the
     * condition once more, so a timeout fails the test instead of passing silently.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The page as activity_searchcontroller inflates it (the page around its list), shown. */
    private static SearchZeroPage page() {
        // Builds the page by hand, as inflation would: it sets the app context and hosts the page
        // in a bare FragmentActivity. It adds a RecyclerView with the id the page looks up, and
        // only then calls onFinishInflate, so the list is already a child when that runs.
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchZeroPage page = new SearchZeroPage(activity, Robolectric.buildAttributeSet().build());
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.zero_page_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(activity));
        page.addView(list);
        page.onFinishInflate();
        activity.setContentView(page);
        return page;
    }

    /**
     * Returns the adapter position of the first item of type 3, which the tests treat as the
     * history row, or -1 when there is none. For example, item types [1, 3] give 1.
     */
    private static int historyRow(SearchZeroPage page) {
        for (int i = 0; i < page.getAdapter().getData().size(); i++) {
            if (page.getAdapter().getData().get(i).getItemType() == 3) return i;
        }
        return -1;
    }

    /** The stored history, newest first (Room refuses the main thread). */
    private static List<String> histories() {
        // Each call uses a fresh single-thread executor; get() blocks until the DAO answers, and
        // any failure reaches the test as a RuntimeException.
        List<String> keywords = new ArrayList<>();
        try {
            for (History history : Executors.newSingleThreadExecutor()
                    .submit(() -> HistoryDatabaseHolder.instance.historyDao().getHistories()).get()) {
                keywords.add(history.getKeyword());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return keywords;
    }

    /**
     * Every child of the entry container is taken as a TextView, in display order.
     */
    private static List<String> texts(LinearLayout entries) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < entries.getChildCount(); i++) texts.add(((TextView) entries.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    @Config(qualifiers = "w360dp-h780dp-xxhdpi", shadows = {SearchActivityTest.NoWallpaperInit.class, SearchActivityTest.NoTethering.class})
    public void searchedQueriesShowInReopenedZeroPageAndAreRemoved() throws Exception {
        // Maps is installed before the application is fetched and the startup provider runs.
        SearchActivityTest.install("com.example.maps", "Maps");
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.mi.appfinder.androidx-startup").close();
        // Turns on the history switch and skips the guide. commit makes both values visible before
        // the activity is built.
        SearchPrefs.getPrefs().getSharedPreferences().edit().putBoolean("search_history_is_open_or_not_1", true)
                .putBoolean("need_show_guide_page", false).commit();
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchContainerView searched = first.get().controller.searchContainer;
        List<String> typed = new ArrayList<>();
        // Each query is typed, awaited until results show, then backed out of. Inserting at index
        // 0 keeps typed newest first, so after the loop it reads [calc, parcel, maps].
        for (String query : new String[] {"maps", "parcel", "calc"}) {
            searched.searchBar.getInput().setText(query);
            until(() -> searched.searchResultView.getVisibility() == View.VISIBLE);
            Thread.sleep(5); // each query its own time
            first.get().onBackPressed(); // clears the input and records the query
            typed.add(0, query);
            // Waiting for an exact match means each query is stored before the next one is typed;
            // together with the 5 ms pause this keeps the stored order stable.
            until(() -> typed.equals(histories()));
        }
        // The first screen is torn down fully, so the second build below opens a new zero page
        // that reads the stored history.
        first.pause().stop().destroy();

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchZeroPage page = activity.controller.searchContainer.zeroPageView;
        RecyclerView list = page.getRecyclerView();
        // Waits for the history item to be in the adapter data and also bound to a view holder,
        // because the assertions read its views.
        until(() -> historyRow(page) >= 0 && list.findViewHolderForAdapterPosition(historyRow(page)) != null);
        assertEquals(1, page.getAdapter().getData().get(0).getItemType()); // the recommended apps
        View row = list.findViewHolderForAdapterPosition(historyRow(page)).itemView;
        LinearLayout entries = row.findViewById(R.id.app_item_container);
        // Stored newest first, so the row reads calc, parcel, maps.
        assertEquals(Arrays.asList("calc", "parcel", "maps"), texts(entries));

        assertNotNull(((ImageView) row.findViewById(R.id.add_topValue_image)).getDrawable()); // the edit button shows
        FinderActivityTest.tap(activity, row.findViewById(R.id.add_topValue_image)); // edit mode
        // Child 1 is parcel. In edit mode, tapping it removes it from both the store and the row,
        // leaving calc and maps.
        entries.getChildAt(1).performClick();
        until(() -> Arrays.asList("calc", "maps").equals(histories()));
        assertEquals(Arrays.asList("calc", "maps"), texts(entries));

        // The same button, now in edit mode, opens a confirmation dialog; ShadowDialog returns the
        // most recently shown one.
        FinderActivityTest.tap(activity, row.findViewById(R.id.add_topValue_image));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the history is emptied, the history item leaves the adapter data entirely.
        until(() -> historyRow(page) < 0);
        assertTrue(histories().isEmpty());
    }

    /** The search screen (agreed), with Notes, Maps, Clock and Mail used lately and the server config's pre-install icons stored. */
    private static SearchActivity openWithUsageAndPreInstallIcons() throws InterruptedException {
        String[] apps = {"Notes", "Maps", "Clock", "Mail"};
        for (String app : apps) SearchActivityTest.install("com.example." + app.toLowerCase(), app);
        // The application starts here (lazily), after the installs.
        Application application = RuntimeEnvironment.getApplication();
        // One reference time for all stats. lastTimeUsed is now minus i minutes, so the recent-use
        // order is Notes, Maps, Clock, Mail. For example, Clock (i = 2) gets now - 120000 and
        // 480000 ms in the foreground.
        long now = System.currentTimeMillis();
        for (int i = 0; i < apps.length; i++) {
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = "com.example." + apps[i].toLowerCase();
            launcher.activityInfo.name = launcher.activityInfo.packageName + ".Main";
            launcher.activityInfo.applicationInfo = new ApplicationInfo();
            launcher.activityInfo.applicationInfo.packageName = launcher.activityInfo.packageName;
            launcher.activityInfo.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
            launcher.activityInfo.applicationInfo.nonLocalizedLabel = apps[i];
            PackageInfo info = new PackageInfo();
            info.packageName = launcher.activityInfo.packageName;
            info.applicationInfo = launcher.activityInfo.applicationInfo;
            shadowOf(application.getPackageManager()).installPackage(info);
            shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
            if (i == 1) shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("maps://open")), launcher);
            shadowOf(application.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(info.packageName).setFirstTimeStamp(now - 3_600_000)
                    .setLastTimeStamp(now).setLastTimeUsed(now - i * 60_000).setTotalTimeInForeground(600_000 - i * 60_000).build());
        }
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.mi.appfinder.androidx-startup").close();
        // Spredownload_sc_switch is turned on alongside the stored icon list that this scenario
        // relies on.
        SearchPrefs.getPrefs().getSharedPreferences().edit().putBoolean("need_show_guide_page", false)
                .putBoolean("Spredownload_sc_switch", true).commit();
        // As the server config's fetch stores them: installed Maps at slot 2, the web icon Shop at slot 4.
        ServerConfig.prefs.putString("sp_preinstall_icon_items_json", "[{\"pkg\":\"com.example.maps\",\"deeplink\":\"maps://open\","
                + "\"iconUrl\":\"\",\"name\":\"\",\"url\":\"\",\"position\":2},{\"pkg\":\"com.example.shop\",\"deeplink\":\"\","
                + "\"iconUrl\":\"https://shop.example/i.png\",\"name\":\"Shop\",\"url\":\"https://shop.example\",\"position\":4}]");
        // The activity is built only after the usage stats, preferences and icon list are in
        // place.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchContainerView container = activity.controller.searchContainer;
        container.searchBar.getInput().setText("maps"); // a search, then back to the zero page
        until(() -> container.searchResultView.getVisibility() == View.VISIBLE);
        activity.onBackPressed();
        return activity;
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    @Config(shadows = {SearchActivityTest.NoWallpaperInit.class, SearchActivityTest.NoTethering.class})
    public void recommendedAppsShowWithIconsAndPreInstallIconsOpenTheirTargets() throws Exception {
        // Position 0 holds the recommended-apps row, itself a RecyclerView. The wait ends once
        // that row has bound all four children.
        RecyclerView list = openWithUsageAndPreInstallIcons().controller.searchContainer.zeroPageView.getRecyclerView();
        until(() -> list.findViewHolderForAdapterPosition(0) != null
                && ((RecyclerView) list.findViewHolderForAdapterPosition(0).itemView).getChildCount() == 4);
        RecyclerView row = (RecyclerView) list.findViewHolderForAdapterPosition(0).itemView;
        List<String> apps = new ArrayList<>();
        // Entry package names in row order. By recent use the row would be Notes, Maps, Clock,
        // Mail. Maps already sits at slot 2, where its icon is pinned, and the web icon takes slot
        // 4, so Mail drops out of the four places.
        for (FinderEntity app : ((SuggestAdapter) row.getAdapter()).getEntries()) apps.add(app.packageName);
        // The apps by recent use, installed Maps in its icon's slot 2, the web icon in slot 4.
        assertEquals(Arrays.asList("com.example.notes", "com.example.maps", "com.example.clock", "__preinstall_icon_pos_4"), apps);
        // The fourth child shows the web icon's stored name rather than an installed app's label.
        assertEquals("Shop", ((TextView) row.getChildAt(3).findViewById(R.id.app_title)).getText().toString());
        // All four slots need a drawable, the web icon's slot included.
        for (int i = 0; i < 4; i++) assertNotNull(((ImageView) row.getChildAt(i).findViewById(R.id.app_icon)).getDrawable());
        List<IconItemState> icons = PreInstallIconManager.Companion.getINSTANCE().iconItems;
        // Advancing a second of looper time lets delayed exposure work run. The poll then needs
        // each icon's count to be exactly 1, so a double count also fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        until(() -> icons.get(0).showCount == 1 && icons.get(1).showCount == 1); // the row's exposure counts both icons

        // Child 1 is Maps in its pinned slot. Its click must start the deeplink, which resolves
        // through the VIEW entry added earlier, and mark the first icon item (Maps, first in the
        // stored JSON) as clicked.
        row.getChildAt(1).performClick();
        assertEquals("maps://open", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(icons.get(0).hasClicked);
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    @Config(shadows = {SearchActivityTest.NoWallpaperInit.class, SearchActivityTest.NoTethering.class})
    public void tapBelowTheListClosesTheScreen() throws Exception {
        SearchActivity activity = openWithUsageAndPreInstallIcons();
        RecyclerView list = activity.controller.searchContainer.zeroPageView.getRecyclerView();
        // Waits until the list has laid out at least one child, since the tap point is measured
        // from the last one.
        until(() -> list.getChildCount() > 0);
        // 10 px below the last child's bottom. The assertion keeps this point inside the list, so
        // the touch lands on the list's empty area rather than outside it.
        float below = list.getChildAt(list.getChildCount() - 1).getBottom() + 10;
        assertTrue(below < list.getHeight());
        long time = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms later at the same point form a single tap, which must leave the
        // activity finishing.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, below, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, below, 0));
        assertTrue(activity.isFinishing());
    }

    /** The news feed server, the app's client pointed at it. */
    public static NewsServer newsServer() throws Exception {
        // Starts the fake feed server and points RetrofitHelper's base and channel URLs at it. It
        // swaps in a client whose dispatcher posts every call to the main looper, so until can
        // drive the responses by idling.
        NewsServer server = new NewsServer().start();
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        SearchPrefs.getPrefs().getSharedPreferences().edit().putBoolean("need_show_guide_page", false).commit();
        RetrofitHelper.baseUrl = server.baseUrl();
        RetrofitHelper.CHANNEL_URL = server.baseUrl() + "news/channels";
        // On a device Retrofit answers on the main thread (off Dalvik it answers on OkHttp's
        // threads), so here the app's client runs its calls on the main looper.
        ReflectionHelpers.setStaticField(RetrofitHelper.class, "client",
                new OkHttpClient.Builder().dispatcher(new Dispatcher(new AbstractExecutorService() {
                    // Only execute does work; the executor reports that it is never shut down, so
                    // the dispatcher keeps handing calls to it.
                    @Override public void execute(Runnable task) { new Handler(Looper.getMainLooper()).post(task); }
                    @Override public void shutdown() { }
                    @Override public List<Runnable> shutdownNow() { return null; }
                    @Override public boolean isShutdown() { return false; }
                    @Override public boolean isTerminated() { return false; }
                    @Override public boolean awaitTermination(long time, TimeUnit unit) { return true; }
                })).build());
        // Clearing the cached service keeps one built against an earlier URL or client from being
        // reused.
        RetrofitHelper.service = null;
        return server;
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    @Config(qualifiers = "w360dp-h780dp-xxhdpi", shadows = {SearchActivityTest.NoWallpaperInit.class, SearchActivityTest.NoTethering.class})
    public void pullToRefreshEndsAndPullsAgain() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.mi.appfinder.androidx-startup").close();
        SearchPrefs.getPrefs().getSharedPreferences().edit().putBoolean("need_show_guide_page", false).commit();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchZeroPage page = activity.controller.searchContainer.zeroPageView;
        RecyclerView list = page.getRecyclerView();
        View decor = activity.getWindow().getDecorView();
        // Events go to the decor view, so the touch point is in window coordinates: the list's
        // horizontal centre, a quarter of the way down its height.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + list.getHeight() / 4f;
        // Two pulls in a row: the second only works if the first reset the refreshing state and
        // the list offset.
        for (int pull = 0; pull < 2; pull++) {
            long time = SystemClock.uptimeMillis();
            decor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            // Ten moves 60 px apart over 200 ms drag the finger 600 px down; the UP follows at y +
            // 600 after 240 ms.
            for (int i = 1; i <= 10; i++) decor.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
            assertTrue(list.getTranslationY() > page.refreshOffset); // the list follows the finger down
            decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 240, MotionEvent.ACTION_UP, x, y + 600, 0));
            // One second of looper time lets the refresh end and the list animate back to a
            // translation of 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(page.isRefreshing);
            assertEquals(0f, list.getTranslationY(), 0f);
        }
    }

    @Test
    public void newsCardTabsSwitchChannels() throws Exception {
        // The server and client are set up before the page is built; the finally block restores
        // the static client and service and stops the server, since those statics outlive the
        // test.
        NewsServer server = newsServer();
        try {
            SearchZeroPage page = page();
            page.queryChannels(); // as SearchContainerView does while the zero page shows

            // Waits until the tab layout exists and holds exactly the server's two channels as
            // tabs.
            until(() -> page.findViewById(R.id.tabLayout) != null
                    && ((SlidingTabLayout) page.findViewById(R.id.tabLayout)).tabStrip.getChildCount() == 2);
            SlidingTabLayout tabs = page.findViewById(R.id.tabLayout);
            ViewPager2 pager = page.findViewById(R.id.pager);
            assertEquals("News", ((TextView) tabs.tabStrip.getChildAt(0)).getText().toString());
            assertEquals("Sports", ((TextView) tabs.tabStrip.getChildAt(1)).getText().toString());
            assertEquals(0, pager.getCurrentItem());

            tabs.tabStrip.getChildAt(1).performClick();
            // The pager must move to page 1 and the server must have seen a request for the sports
            // channel; the test waits for both.
            until(() -> pager.getCurrentItem() == 1
                    && server.requests().stream().anyMatch(r -> "sports".equals(r.get("channel"))));
            assertEquals(1, tabs.currentTab);
            // The chosen tab must use the selected colour, and the other tab must differ from it.
            int selected = RuntimeEnvironment.getApplication().getColor(R.color.gs_subtab_selected);
            assertEquals(selected, ((TextView) tabs.tabStrip.getChildAt(1)).getCurrentTextColor());
            assertTrue(selected != ((TextView) tabs.tabStrip.getChildAt(0)).getCurrentTextColor());
        } finally {
            ReflectionHelpers.setStaticField(RetrofitHelper.class, "client", null);
            RetrofitHelper.service = null;
            server.stop();
        }
    }
}
