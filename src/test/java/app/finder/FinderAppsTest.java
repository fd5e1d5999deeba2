/*
 * Tests register fake apps with Robolectric's package manager and launcher shadows, start the
 * search engine singleton, and run its worker looper so it loads them. They then check app-name
 * matching and icon loading against that list. Each test installs its apps before starting the
 * engine and idles the worker looper before reading results, so the loading done on that looper
 * has finished. Before each case the static instance is cleared so that getInstance builds a fresh
 * engine.
 */
package app.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.finder.json.MultiImageHolder;
import app.util6.AppUtils;
import result.ActionEntry;
import search.match.SearchMatch;

/**
 * The finder's engine loads the launchable apps that LauncherApps lists, and the finder's query
 * matching picks the apps whose names match what is typed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinderAppsTest {

    /** Installs a launchable app, as the launcher and the package manager list it. */
    public static void install(Application app, String pkg, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        // A framework drawable id gives the app an icon resource that can be loaded later, which
        // the icon case relies on.
        appInfo.icon = android.R.drawable.sym_def_app_icon;
        appInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        // The app is registered twice: with the package manager for package lookups, and with the
        // launcher shadow for its application info.
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        shadowOf(app.getSystemService(LauncherApps.class)).addApplicationInfo(Process.myUserHandle(), pkg, appInfo);
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = pkg + ".Main";
        info.nonLocalizedLabel = label;
        info.applicationInfo = appInfo;
        LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(info, new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle());
        // The launcher entry is built by reflection from the application and an internal record
        // that holds the activity, an install state and the current user.
        LauncherActivityInfo launcher = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(android.content.Context.class, app), ClassParameter.from(LauncherActivityInfoInternal.class, internal));
        // Adding the activity to the launcher shadow is what puts the app in the launcher's
        // activity list for this user.
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), launcher);
    }

    /** The engine is a static singleton whose worker looper Robolectric quits after each case. */
    @Before
    public void resetEngine() {
        // Without this reset, getInstance in the second case would hand back the first case's
        // engine.
        ReflectionHelpers.setStaticField(SearchEngine.class, "instance", null);
    }

    @Test
    public void loadsInstalledAppsAndMatchesTypedNames() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.maps", "Maps");
        install(app, "com.example.calc", "Calculator");
        SearchEngine searchEngine = SearchEngine.getInstance(app);
        searchEngine.engine.start();
        // Idling the worker looper runs whatever start queued there, so the app list is filled
        // before it is read.
        shadowOf(searchEngine.worker.getLooper()).idle();

        ArrayList apps = searchEngine.engine.apps.apps;
        // Both installed apps were loaded.
        assertEquals(2, apps.size());

        // "map" matches the label "Maps" but not "Calculator", using the recall strategy of a
        // fresh NativeAppSearch.
        List found = AppUtils.runStrategyCombine("map", new NativeAppSearch().appsRecall, apps);
        assertEquals(1, found.size());
        // Each result is a SearchMatch whose source component identifies the matched app.
        assertEquals("com.example.maps", ((SearchMatch) found.get(0)).source.componentName.getPackageName());
        // A query that matches no label gives an empty list, not null.
        assertTrue(AppUtils.runStrategyCombine("zzz", new NativeAppSearch().appsRecall, apps).isEmpty());
    }

    @Test
    public void entryWithoutIconLoadsItsAppsIcon() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.miui.notes", "Notes");
        SearchEngine searchEngine = SearchEngine.getInstance(app);
        searchEngine.engine.start();
        ImageView icon = new ImageView(app);
        // The entry has a package but no icon of its own, so loadIcon has to fetch the app's icon
        // into the holder that wraps the view.
        new ActionEntry().loadIcon(new MultiImageHolder(icon, 14, (byte) 0), "com.miui.notes");
        // Both loopers are idled, worker first, so the work queued on the worker and anything it
        // posts back to the main thread have run before the drawable is checked.
        shadowOf(searchEngine.worker.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(icon.getDrawable());
    }
}
