package app.search8;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.mi.appfinder.ui.globalsearch.SearchActivity;
import com.mi.appfinder.ui.globalsearch.SearchActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.search.score.SearchScoreManager;
import app.search2.SearchBarController;

/**
 * The launcher opens the search screen: its "from" extra names the launch source, and a deep link
 * (another app's, which the manifest routes here) has its query (with a pinned card type, cp) typed
 * into the search box as a search from a link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SearchActivityTest.NoWallpaperInit.class, SearchActivityTest.NoTethering.class})
public class SearchLaunchHandlerTest {
    @Test
    public void launcherIntentAndDeepLinkSetSourceAndQuery() {
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("from", "launcher_searchbox")).setup();
        assertEquals("2", SearchLaunchHandler.launchSource);
        screen.newIntent(new Intent().putExtra("from", "launcher"));
        assertEquals("1", SearchLaunchHandler.launchSource);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("global_search://com.mi.appfinder/search?query=maps&cp=app"));
        // Another app's link reaches the search screen through the manifest's filter.
        assertEquals(SearchActivity.class.getName(), screen.get().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        screen.newIntent(link);

        EditText input = screen.get().controller.searchContainer.searchBar.getInput();
        assertEquals("maps", input.getText().toString());
        assertEquals("3", SearchLaunchHandler.launchSource);
        assertEquals("APP", SearchBarController.pinnedAim);
        assertEquals(Double.MAX_VALUE, SearchScoreManager.INSTANCE.getPresetFirstScores().get("APP"), 0);
    }
}
