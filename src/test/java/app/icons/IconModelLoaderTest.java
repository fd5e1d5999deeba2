package app.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 3: an installed app's icon key loads through the icon loader as PNG bytes; an unknown package fails. */
@RunWith(RobolectricTestRunner.class)
public class IconModelLoaderTest {
    private Object result;

    private void load(Application app, String pkg) {
        ActivityIconKey key = new ActivityIconKey(0, new Intent(Intent.ACTION_MAIN).setPackage(pkg));
        IconModelLoader loader = new IconModelLoader(app, 0);
        assertTrue(loader.handles(key));
        ModelLoader.LoadData<InputStream> data = loader.buildLoadData(key, 96, 96, new Options());
        assertEquals(key, data.sourceKey);
        data.fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            @Override
            public void onDataReady(InputStream stream) {
                result = BitmapFactory.decodeStream(stream);
            }

            @Override
            public void onLoadFailed(Exception e) {
                result = e;
            }
        });
    }

    @Test
    public void installedAppIconLoadsAndUnknownPackageFails() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.notes";
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        Shadows.shadowOf(app.getSystemService(LauncherApps.class))
                .addApplicationInfo(Process.myUserHandle(), "com.example.notes", info.applicationInfo);

        load(app, "com.example.notes");
        assertNotNull(result);
        assertTrue(String.valueOf(result), result instanceof Bitmap);

        load(app, "com.example.missing");
        assertTrue(result instanceof Exception);
    }
}
