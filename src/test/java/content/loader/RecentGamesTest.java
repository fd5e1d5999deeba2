package content.loader;

import static org.junit.Assert.assertEquals;

import app.adapter.extras.AppHelper;
import app.news.NewsDataCallback;
import app.search.config2.SearchPrefs;
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Doc;
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsDataResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game channel's "recent" tab gets the games a click stored, as games, from local storage; with
 * the game tab switched off it gets an empty page.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentGamesTest {
    private static NewsDataResult recent() {
        List<NewsDataResult> got = new ArrayList<>();
        // As NewsListFragment.loadCategory asks for a game category.
        new GameContentLoader().queryNewsContent("game", 0, "", null, new NewsDataCallback() {
            @Override public void onError(int i) { }
            @Override public void onNewsData(NewsDataResult result, long time) { got.add(result); }
        }, "recent", 0L);
        return got.get(0);
    }

    @Test
    public void recentTabGetsStoredGames() {
        // As a game click stores the recent list (Gson of the clicked docs).
        SearchPrefs.getPrefs().putString("recent_game_list", "[{\"docId\":\"g1\",\"title\":\"Chess\",\"url\":\"https://example.com/chess\"}]");
        assertEquals(0, recent().data.docs.size());

        SearchPrefs.getPrefs().putInt(2, "s_game_tab_switch");
        NewsDataResult page = recent();
        assertEquals("local", page.head.source);
        assertEquals("Chess", page.data.docs.get(0).getTitle());
        assertEquals("https://example.com/chess", page.data.docs.get(0).getUrl());
        // The next game click reads the list back as games too.
        assertEquals("Chess", ((Doc) AppHelper.getRecentGames().get(0)).getTitle());
    }
}
