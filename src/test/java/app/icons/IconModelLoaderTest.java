/*
 * Installs one app with a framework icon in the package manager and launcher shadows before each
 * test, and tears Glide down after each. load drives IconModelLoader directly and stores either
 * the decoded bitmap or the failure in result. loadThroughGlide sends a key through Glide and
 * records which data source answered, so two calls in a row show whether the cache was used. The
 * result and source fields are written by callbacks and read by the test thread.
 */
package app.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Process;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLauncherApps;

/** An installed app's icon loads as PNG through the icon loader and Glide's cache; an unknown package fails; a shortcut's icon loads too. */
@RunWith(RobolectricTestRunner.class)
public class IconModelLoaderTest {
    private Application app;
    /**
     * Outcome of the last load: a Bitmap, or the exception from a failed fetch or request.
     */
    private Object result;
    /**
     * Where Glide got the last successful bitmap from. It stays null until onResourceReady runs.
     */
    private DataSource source;

    @Before
    public void installApp() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.notes";
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        Shadows.shadowOf(app.getSystemService(LauncherApps.class))
                .addApplicationInfo(Process.myUserHandle(), "com.example.notes", info.applicationInfo);
    }

    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    private static ActivityIconKey key(String pkg) {
        // The first argument is always 0 here, and the launch intent names only the package, which
        // is the one thing varied between calls.
        return new ActivityIconKey(0, new Intent(Intent.ACTION_MAIN).setPackage(pkg));
    }

    private void load(String pkg) {
        ActivityIconKey key = key(pkg);
        IconModelLoader loader = new IconModelLoader(app, 0);
        // The loader must accept this key type, or Glide would not route the key to it.
        assertTrue(loader.handles(key));
        ModelLoader.LoadData<InputStream> data = loader.buildLoadData(key, 96, 96, new Options());
        // The key itself serves as the source key, which is why a second Glide load of an equal
        // key can be answered from memory.
        assertEquals(key, data.sourceKey);
        // The test checks result right after load returns, so the fetch is expected to call back
        // before loadData returns.
        data.fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            @Override
            public void onDataReady(InputStream stream) {
                // Decoding the stream shows it holds image data the platform can read.
                result = BitmapFactory.decodeStream(stream);
            }

            @Override
            public void onLoadFailed(Exception e) {
                result = e;
            }
        });
    }

    private DataSource loadThroughGlide(Object model) throws Exception {
        // Both fields are reset so the wait loop sees only this call's outcome.
        source = null;
        result = null;
        // The listener returns false from both callbacks, so Glide still completes the request as
        // usual.
        Glide.with(app).asBitmap().load(model).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                result = e;
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                source = dataSource;
                return false;
            }
        }).submit(48, 48);
        // The callbacks may be posted to the main looper, which the test thread idles meanwhile.
        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds until a callback sets either field.
        while (source == null && result == null && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Any recorded failure fails the test with its message. On timeout, source stays null and
        // the caller's check fails instead.
        assertTrue(String.valueOf(result), result == null);
        return source;
    }

    @Test
    public void installedAppIconLoadsAndUnknownPackageFails() {
        load("com.example.notes");
        assertNotNull(result);
        assertTrue(String.valueOf(result), result instanceof Bitmap);

        load("com.example.missing");
        // An uninstalled package makes the fetch report an exception.
        assertTrue(result instanceof Exception);
    }

    @Test
    public void appIconComesFromGlideCacheOnTheSecondLoad() throws Exception {
        // The first load reads the installed app's icon locally. The second load of an equal key
        // is served from Glide's memory cache.
        assertEquals(DataSource.LOCAL, loadThroughGlide(key("com.example.notes")));
        assertEquals(DataSource.MEMORY_CACHE, loadThroughGlide(key("com.example.notes")));
    }

    @Test
    public void shortcutIconLoadsThroughGlide() throws Exception {
        ShadowLauncherApps launcher = Shadows.shadowOf(app.getSystemService(LauncherApps.class));
        // Shortcut lookups need host permission in the launcher shadow.
        launcher.setHasShortcutHostPermission(true);
        // Publishes a dynamic shortcut with id new_note for this app's own package, which the key
        // below names.
        launcher.addDynamicShortcut(new ShortcutInfo.Builder(app, "new_note").setShortLabel("New note").build());
        ShortcutKey key = new ShortcutKey();
        key.packageName = app.getPackageName();
        key.shortcutId = "new_note";
        key.userKey = "light";
        // A shortcut key goes through Glide like an app key, and its icon also comes from a local
        // source.
        assertEquals(DataSource.LOCAL, loadThroughGlide(key));
    }
}
