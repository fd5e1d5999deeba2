package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.finder.startup.AppContext;
import com.sun.net.httpserver.HttpExchange;
import loopback.LoopbackServer;
import app.tabscroll.GameCategories;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.CategoryItem;
import android.view.ViewGroup;
import org.robolectric.shadows.ShadowDialog;
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Doc;
import app.search.config2.SearchPrefs;
import network.RetrofitHelper;
import newsserver.NewsServer;

/**
 * A news channel's page loads its first page from the feed server and, scrolled to its end, the
 * next page, which is appended; its cards show their docs and open their links, and a loaded ad
 * joins the list as a sponsored card. The game page loads its games after its ad request; its category
 * strip opens its category sheet, and a category picked there becomes the strip's selected tab and loads. A TikTok
 * category picked on the word channel's strip loads that category's first page. A feed answered
 * with a null body shows the page's failure state.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens {@code channel}'s page against {@code server}, as ChannelPagerAdapter makes it, and waits for its first page's {@code docs}. */
    private static NewsListFragment openPage(NewsServer server, String channel, int docs) throws InterruptedException {
        NewsListFragment fragment = openPage(server, channel);
        until(() -> fragment.getAdapter().getItems().size() == docs);
        return fragment;
    }

    private static NewsListFragment openPage(LoopbackServer server, String channel) {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        SearchPrefs.getPrefs().getSharedPreferences().edit().putBoolean("need_show_guide_page", false)
                .putInt("pref_feed_first_loading_number", 3).commit();
        RetrofitHelper.baseUrl = server.baseUrl();
        RetrofitHelper.service = null;
        Bundle args = new Bundle();
        args.putString("channel_id", channel);
        args.putInt("channel_position", 0);
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void loadsFirstPageThenNextPageOnScroll() throws Exception {
        NewsServer server = new NewsServer().start();
        try {
            NewsListFragment fragment = openPage(server, "news", 3);
            assertEquals("n1", fragment.getAdapter().getItems().get(0).getDocId());
            // The user's scroll is dispatched as the list does.
            ReflectionHelpers.callInstanceMethod(fragment.getNewsListRV(), "dispatchOnScrolled",
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 40));
            until(() -> fragment.getAdapter().getItems().size() == 5);
            assertEquals("n4", fragment.getAdapter().getItems().get(3).getDocId());
            assertEquals("3", server.requests().get(1).get("nextPageUrl"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void feedAnsweredWithNullShowsTheFailureStateInsteadOfLoading() throws Exception {
        // A feed server whose every answer is the JSON body "null".
        LoopbackServer server = new LoopbackServer() {
            { bind(); }

            @Override
            protected void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, "null");
            }
        };
        try {
            NewsListFragment fragment = openPage(server, "news");
            until(() -> fragment.getView().findViewById(R.id.tv_news_retry_empty) != null
                    && fragment.getView().findViewById(R.id.tv_news_retry_empty).isShown());
            assertEquals(View.GONE, fragment.getNewsListRV().getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void cardShowsTitleAndClickOpensItsLink() throws Exception {
        NewsServer server = new NewsServer().start();
        try {
            RecyclerView list = openPage(server, "news", 3).getNewsListRV();
            until(() -> list.findViewHolderForAdapterPosition(0) != null);
            View card = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("City opens new park", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
            card.performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://example.com/n1", opened.getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void loadedAdJoinsTheListAsSponsoredCard() throws Exception {
        NewsServer server = new NewsServer().start();
        try {
            NewsListFragment fragment = openPage(server, "news", 3);
            // The ad position (5 by default) is past the 3 docs, so the ad goes after them.
            fragment.getLazyDelegate().getValue().onLoaded("news", List.of(Doc.create(622, "Sponsored pick")));
            RecyclerView list = fragment.getNewsListRV();
            until(() -> list.findViewHolderForAdapterPosition(3) != null);
            View card = list.findViewHolderForAdapterPosition(3).itemView;
            assertEquals("Sponsored pick", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("Sponsored", ((TextView) card.findViewById(R.id.news_ad_label)).getText().toString());
            assertEquals(View.GONE, card.findViewById(R.id.tv_time).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void tiktokCategoryPickLoadsThatCategorysFirstPage() throws Exception {
        NewsServer server = new NewsServer().start();
        NewsCache.tiktokWords.addAll(List.of(new CategoryItem("tiktok_hot", "Hot"), new CategoryItem("tiktok_sports", "Sports")));
        try {
            NewsListFragment fragment = openPage(server, "tiktok_word");
            ViewGroup strip = fragment.getView().findViewById(R.id.categories_container);
            strip.getChildAt(1).performClick();
            until(() -> server.requests().stream().anyMatch(r -> "tiktok_sports".equals(r.get("cid"))));
            assertEquals("tiktok_sports", fragment.getAdapter().getSubType());
        } finally {
            NewsCache.tiktokWords.clear();
            server.stop();
        }
    }

    @Test
    public void gamePageLoadsItsGamesAfterItsAdRequest() throws Exception {
        NewsServer server = new NewsServer().start();
        try {
            // No ad unit id ships: the games' ad request goes out with an empty id, then the games load.
            assertEquals("Chess", openPage(server, "game", 1).getAdapter().getItems().get(0).getTitle());
        } finally {
            server.stop();
        }
    }

    @Test
    public void gameCategorySheetPickLoadsThatCategory() throws Exception {
        NewsServer server = new NewsServer().start();
        // As the channel load fills them in game tab mode 2: "popular", "recent", the sub-channels.
        GameCategories.items.addAll(List.of(new CategoryItem("popular", "Popular"),
                new CategoryItem("recent", "Recent"), new CategoryItem("puzzle", "Puzzle"), new CategoryItem("racing", "Racing")));
        SearchPrefs.getPrefs().putInt(2, "s_game_tab_switch");
        try {
            NewsListFragment fragment = openPage(server, "game");
            fragment.getView().findViewById(R.id.btn_expand).performClick();
            BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            // No recent games: the sheet offers the strip's tabs without "Recent".
            ViewGroup chips = sheet.findViewById(R.id.chip_cloud);
            assertEquals(3, chips.getChildCount());
            chips.getChildAt(2).performClick();
            ViewGroup strip = fragment.getView().findViewById(R.id.categories_container);
            TextView racing = strip.getChildAt(2).findViewById(R.id.category_name);
            assertEquals("Racing", racing.getText().toString());
            assertEquals(fragment.requireActivity().getColor(R.color.gs_subtab_selected), racing.getCurrentTextColor());
            until(() -> server.requests().stream().anyMatch(r -> "racing".equals(r.get("cid"))));
            assertEquals("racing", fragment.getCategory());
        } finally {
            GameCategories.items.clear();
            server.stop();
        }
    }
}
