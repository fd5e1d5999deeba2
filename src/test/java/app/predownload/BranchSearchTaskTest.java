/*
 * Drives the search screen under Robolectric. An app labelled Maps is registered with the launcher
 * shadow, and best match is switched on in the search prefs with a 1500 ms wait. The test then
 * types "maps" into the search bar and pumps the main looper until the first card in the result
 * list comes from the BEST_MATCH source. That card's section must select exactly one entity, and
 * its package must be the registered app's.
 */
package app.predownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

import app.finder.adapter.SearchCard;
import app.search.config2.SearchPrefs;
import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.ui.globalsearch.SearchActivity;
import com.mi.appfinder.ui.globalsearch.SearchActivityTest;
import com.mi.appfinder.ui.globalsearch.SearchContainerView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import search.sections.SearchSection;

/**
 * The search screen's typed query posts a BranchSearchTask; with best match on, the task's
 * best-match pass (after the wait time) ranks the sections its results filled and puts the
 * matching app on top of the result list as the BEST_MATCH card.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SearchActivityTest.NoWallpaperInit.class, SearchActivityTest.NoTethering.class})
public class BranchSearchTaskTest {
    @Test
    public void bestMatchPassTopsTheResultList() throws Exception {
        // The app info and the activity info share a package and the label Maps, so the launcher
        // entry built from them carries the name the typed query is meant to match.
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = "com.example.maps";
        appInfo.icon = android.R.drawable.sym_def_app_icon;
        ActivityInfo info = new ActivityInfo();
        info.packageName = appInfo.packageName;
        info.name = "com.example.maps.Main";
        info.nonLocalizedLabel = appInfo.nonLocalizedLabel = "Maps";
        info.applicationInfo = appInfo;
        // LauncherActivityInfo is built by reflection. The context wrapper's package manager is
        // null. The internal info is marked as not loading, with progress 1, so the entry counts
        // as a fully installed app.
        new ShadowLauncherApps().addActivity(Process.myUserHandle(), ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, new ContextWrapper(null) {
                    @Override public PackageManager getPackageManager() { return null; }
                }), ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(info, new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle()))));
        // With LazyApplication on, the application is created only when first asked for. Asking
        // here makes sure it exists before the prefs below are written.
        RuntimeEnvironment.getApplication();
        ((SharedPreferences) SearchPrefs.getPrefs().payload).edit().putBoolean("best_match_switch", true)
                .putInt("best_match_wait_time", 1500).commit();
        // setup runs create, start and resume, so the search container is attached and live before
        // the query is typed.
        SearchContainerView container = Robolectric.buildActivity(SearchActivity.class).setup().get().controller.searchContainer;

        container.searchBar.getInput().setText("maps");
        List<?> cards = container.searchResultView.getAdapter().items;
        // The loop runs up to 60 rounds. Each round advances the looper clock by 300 ms and sleeps
        // 100 ms so background work can post back. That gives 18000 ms of looper time, far past
        // the 1500 ms best-match wait.
        for (int i = 0; i < 60 && (cards.isEmpty() || !"BEST_MATCH".equals(((SearchCard) cards.get(0)).source)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }

        // The loop also ends on timeout, so these assertions are what report a best-match pass
        // that never came.
        SearchCard first = (SearchCard) cards.get(0);
        assertEquals("BEST_MATCH", first.source);
        List<?> best = (List<?>) ((SearchSection) first.data).getSelected();
        assertEquals(1, best.size());
        assertEquals("com.example.maps", ((FinderEntity) best.get(0)).packageName);
    }
}
