/*
 * Builds a launcher entry for a video app and registers it with the shadow LauncherApps, then
 * starts a fresh search engine and drains its worker looper. After DispatchRunnable runs, a
 * removal broadcast must leave the package unregistered and an added broadcast must register it.
 * The main looper is idled after each broadcast so the receiver runs before the check.
 */
package app.dispatch3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import app.finder.SearchEngine;
import app.finder.dispatch.DispatchRunnable;
import app.finder.dispatch.SearchableSourceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The package receiver that the searchable-source registry registers (SystemEventReceiver kind 1): an added app becomes a searchable source. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventReceiverTest {
    @Test
    public void packageAddedRegistersTheAppAsASearchableSource() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = "com.miui.videoplayer";
        appInfo.icon = android.R.drawable.sym_def_app_icon;
        ActivityInfo info = new ActivityInfo();
        info.packageName = appInfo.packageName;
        info.name = "com.miui.videoplayer.Main";
        info.nonLocalizedLabel = "Mi Video";
        info.applicationInfo = appInfo;
        // Built by reflection from the context and an internal info that holds the activity, a
        // loading state of not loading at full progress, and the current user.
        LauncherActivityInfo launcher = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(android.content.Context.class, app), ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(info, new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle())));
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), launcher);
        // Clears the engine singleton so getInstance builds a new engine for this test's
        // application instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(SearchEngine.class, "instance", null);
        SearchEngine engine = SearchEngine.getInstance(app);
        engine.engine.start();
        // The worker has its own looper, so it is idled apart from the main looper to finish the
        // engine's start.
        shadowOf(engine.worker.getLooper()).idle();

        new DispatchRunnable(app, 0).run();
        // The removal comes first so the final check shows that the added broadcast, not leftover
        // state, registered the package.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.miui.videoplayer")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SearchableSourceRegistry.isRegistered("com.miui.videoplayer"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.miui.videoplayer")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SearchableSourceRegistry.isRegistered("com.miui.videoplayer"));
    }
}
