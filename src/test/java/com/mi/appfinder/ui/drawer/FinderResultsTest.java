/*
 * Feeds result containers straight into the finder screen's holder and reads the titles from the
 * nested grids. Each test turns the remote support flag on, builds the activity, calls
 * updateResults with a query and its stats, and idles the main looper for 500 ms so posted updates
 * land. The test measures the result list and lays it out at 1080 by 1920 itself, so its rows
 * exist as children before they are read.
 */
package com.mi.appfinder.ui.drawer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.search.config2.SearchPrefs;
import com.mi.appfinder.R;
import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.FinderEntity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stats.SearchStats;

/**
 * The results of a query, as the finder's search hands them to its screen, show in the result
 * list: a row per container whose grid shows each entry by name.
 */
@RunWith(RobolectricTestRunner.class)
public class FinderResultsTest {
    @Test
    public void searchResultsShowAsAppGrid() {
        SearchPrefs.getPrefs().putBoolean("remote_miuihome_support_0x10001", true);
        FinderActivity activity = Robolectric.buildActivity(FinderActivity.class).setup().get();
        List<FinderEntity> apps = List.of(new FinderEntity(1, "com.example.maps", "Maps"),
                new FinderEntity(2, "com.example.mail", "Mail"));
        // Both apps sit in one container, so the list must hold one row, not two; the item count
        // check below rests on this.
        ArrayList<FinderContainer> containers = new ArrayList<>(List.of(new FinderContainer("Apps", 1, apps)));

        activity.videoHolder.updateResults("ma", containers, new SearchStats("ma"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The holder's list state owns the result RecyclerView, and that is where updateResults
        // makes its rows visible.
        RecyclerView results = activity.videoHolder.listState.recyclerView;
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        // The first row's nested grid holds one child view for each entry laid out.
        RecyclerView grid = results.getChildAt(0).findViewById(R.id.list_apps);
        List<String> shown = new ArrayList<>();
        for (int e = 0; e < grid.getChildCount(); e++) {
            shown.add(((TextView) grid.getChildAt(e).findViewById(R.id.finder_entry_title)).getText().toString());
        }
        assertEquals(List.of("Maps", "Mail"), shown);
    }

    @Test
    public void removedAppLeavesItsRowWithRemainingApps() {
        SearchPrefs.getPrefs().putBoolean("remote_miuihome_support_0x10001", true);
        FinderActivity activity = Robolectric.buildActivity(FinderActivity.class).setup().get();
        // The entry lists are mutable ArrayLists, unlike the List.of lists of the first test.
        ArrayList<FinderContainer> containers = new ArrayList<>(List.of(
                new FinderContainer("Tools", 1, new ArrayList<>(List.of(new FinderEntity(1, "com.example.calc", "Calculator")))),
                new FinderContainer("Apps", 1, new ArrayList<>(List.of(new FinderEntity(1, "com.example.maps", "Maps"),
                        new FinderEntity(2, "com.example.mail", "Mail"))))));
        activity.videoHolder.updateResults("ma", containers, new SearchStats("ma"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The app is uninstalled while its results are shown: the system's broadcast reaches the screen.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
        // Idling lets the receiver of the package-removed broadcast run before layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView results = activity.videoHolder.listState.recyclerView;
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        // A second idle after layout lets updates posted during layout settle before the grids are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> shown = new ArrayList<>();
        for (int r = 0; r < results.getChildCount(); r++) {
            RecyclerView grid = results.getChildAt(r).findViewById(R.id.list_apps);
            for (int e = 0; e < grid.getChildCount(); e++) {
                shown.add(((TextView) grid.getChildAt(e).findViewById(R.id.finder_entry_title)).getText().toString());
            }
        }
        // The order of the rows after the removal isn't checked, so the titles are sorted:
        // Calculator stays in Tools, Mail stays in Apps, and Maps is gone.
        shown.sort(null);
        assertEquals(List.of("Calculator", "Mail"), shown);
    }
}
