package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.finder.startup.AppContext;
import app.search.config2.SearchPrefs;
import network.RetrofitHelper;
import newsserver.NewsServer;

/**
 * A news channel's page loads its first page from the feed server and, scrolled to its end, the
 * next page, which is appended.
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

    @Test
    public void loadsFirstPageThenNextPageOnScroll() throws Exception {
        NewsServer server = new NewsServer().start();
        try {
            AppContext.setApplication(RuntimeEnvironment.getApplication());
            SearchPrefs.getPrefs().getSharedPreferences().edit().putBoolean("need_show_guide_page", false)
                    .putInt("pref_feed_first_loading_number", 3).commit();
            RetrofitHelper.baseUrl = server.baseUrl();
            RetrofitHelper.service = null;
            // As ChannelPagerAdapter makes a channel's page.
            Bundle args = new Bundle();
            args.putString("channel_id", "news");
            args.putInt("channel_position", 0);
            NewsListFragment fragment = new NewsListFragment();
            fragment.setArguments(args);
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

            until(() -> fragment.getAdapter().getItems().size() == 3);
            assertEquals("n1", fragment.getAdapter().getItems().get(0).getDocId());
            // The cards are empty frames that all fit, so the user's scroll is dispatched as the list does.
            ReflectionHelpers.callInstanceMethod(fragment.getNewsListRV(), "dispatchOnScrolled",
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 40));
            until(() -> fragment.getAdapter().getItems().size() == 5);
            assertEquals("n4", fragment.getAdapter().getItems().get(3).getDocId());
            assertEquals("3", server.requests().get(1).get("nextPageUrl"));
        } finally {
            server.stop();
        }
    }
}
