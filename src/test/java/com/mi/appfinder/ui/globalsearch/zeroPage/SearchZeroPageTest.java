package com.mi.appfinder.ui.globalsearch.zeroPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.appfinder.ui.globalsearch.SearchActivity;
import com.mi.appfinder.ui.globalsearch.SearchActivityTest;
import com.mi.appfinder.ui.globalsearch.SearchContainerView;
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.BranchMaskListItem;
import com.mi.appfinder.ui.globalsearch.zeroPage.history.History;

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
import org.robolectric.util.ReflectionHelpers;

import androidx.viewpager2.widget.ViewPager2;

import com.mi.appfinder.ui.globalsearch.zeroPage.news.SlidingTabLayout;

import app.finder.startup.AppContext;
import app.history.HistoryDatabaseHolder;
import app.search.config2.SearchPrefs;
import network.RetrofitHelper;
import newsserver.NewsServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The queries searched in the search screen show, newest first, as the history row of the zero page
 * opened again (beside the recommended apps, from the empty query's result); the row's edit button
 * turns on removal of a tapped entry, tapped again asks to clear them, and the confirm empties the
 * history and drops the row.
 * The news card shows the feed server's channels as tabs; a tab switches the pager to its channel.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchZeroPageTest {
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The page as activity_searchcontroller inflates it (the page around its list), shown. */
    private static SearchZeroPage page() {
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

    private static int historyRow(SearchZeroPage page) {
        for (int i = 0; i < page.getAdapter().getData().size(); i++) {
            if (((BranchMaskListItem) page.getAdapter().getData().get(i)).getItemType() == 3) return i;
        }
        return -1;
    }

    /** The stored history, newest first (Room refuses the main thread). */
    private static List<String> histories() {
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

    private static List<String> texts(LinearLayout entries) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < entries.getChildCount(); i++) texts.add(((TextView) entries.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    @Config(shadows = {SearchActivityTest.NoWallpaperInit.class, SearchActivityTest.NoTethering.class})
    public void searchedQueriesShowInReopenedZeroPageAndAreRemoved() throws Exception {
        SearchActivityTest.install("com.example.maps", "Maps");
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.mi.appfinder.androidx-startup").close();
        SearchPrefs.getPrefs().getSharedPreferences().edit().putBoolean("search_history_is_open_or_not_1", true)
                .putBoolean("need_show_guide_page", false).commit();
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchContainerView searched = first.get().controller.searchContainer;
        List<String> typed = new ArrayList<>();
        for (String query : new String[] {"maps", "parcel", "calc"}) {
            searched.searchBar.getInput().setText(query);
            until(() -> searched.searchResultView.getVisibility() == View.VISIBLE);
            Thread.sleep(5); // each query its own time
            first.get().onBackPressed(); // clears the input and records the query
            typed.add(0, query);
            until(() -> typed.equals(histories()));
        }
        first.pause().stop().destroy();

        SearchZeroPage page = Robolectric.buildActivity(SearchActivity.class).setup().get().controller.searchContainer.zeroPageView;
        RecyclerView list = page.getRecyclerView();
        until(() -> historyRow(page) >= 0 && list.findViewHolderForAdapterPosition(historyRow(page)) != null);
        assertEquals(1, ((BranchMaskListItem) page.getAdapter().getData().get(0)).getItemType()); // the recommended apps
        View row = list.findViewHolderForAdapterPosition(historyRow(page)).itemView;
        LinearLayout entries = row.findViewById(R.id.app_item_container);
        assertEquals(Arrays.asList("calc", "parcel", "maps"), texts(entries));

        row.findViewById(R.id.add_topValue_image).performClick(); // edit mode
        entries.getChildAt(1).performClick();
        until(() -> Arrays.asList("calc", "maps").equals(histories()));
        assertEquals(Arrays.asList("calc", "maps"), texts(entries));

        row.findViewById(R.id.add_topValue_image).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> historyRow(page) < 0);
        assertTrue(histories().isEmpty());
    }

    @Test
    public void newsCardTabsSwitchChannels() throws Exception {
        NewsServer server = new NewsServer().start();
        try {
            AppContext.setApplication(RuntimeEnvironment.getApplication());
            SearchPrefs.getPrefs().getSharedPreferences().edit().putBoolean("need_show_guide_page", false).commit();
            RetrofitHelper.baseUrl = server.baseUrl();
            RetrofitHelper.CHANNEL_URL = server.baseUrl() + "news/channels";
            // On a device Retrofit answers on the main thread (off Dalvik it answers on OkHttp's
            // threads), so here the app's client runs its calls on the main looper.
            ReflectionHelpers.setStaticField(RetrofitHelper.class, "client",
                    new OkHttpClient.Builder().dispatcher(new Dispatcher(new AbstractExecutorService() {
                        @Override public void execute(Runnable task) { new Handler(Looper.getMainLooper()).post(task); }
                        @Override public void shutdown() { }
                        @Override public List<Runnable> shutdownNow() { return null; }
                        @Override public boolean isShutdown() { return false; }
                        @Override public boolean isTerminated() { return false; }
                        @Override public boolean awaitTermination(long time, TimeUnit unit) { return true; }
                    })).build());
            RetrofitHelper.service = null;
            SearchZeroPage page = page();
            page.queryChannels(); // as SearchContainerView does while the zero page shows

            until(() -> page.findViewById(R.id.tabLayout) != null
                    && ((SlidingTabLayout) page.findViewById(R.id.tabLayout)).tabStrip.getChildCount() == 2);
            SlidingTabLayout tabs = page.findViewById(R.id.tabLayout);
            ViewPager2 pager = page.findViewById(R.id.pager);
            assertEquals("News", ((TextView) tabs.tabStrip.getChildAt(0)).getText().toString());
            assertEquals("Sports", ((TextView) tabs.tabStrip.getChildAt(1)).getText().toString());
            assertEquals(0, pager.getCurrentItem());

            tabs.tabStrip.getChildAt(1).performClick();
            until(() -> pager.getCurrentItem() == 1
                    && server.requests().stream().anyMatch(r -> "sports".equals(r.get("channel"))));
            assertEquals(1, tabs.currentTab);
        } finally {
            ReflectionHelpers.setStaticField(RetrofitHelper.class, "client", null);
            RetrofitHelper.service = null;
            server.stop();
        }
    }
}
