/*
 * Installs one app in the package manager and launcher shadows, then calls loadImage2 on two fresh
 * image views: first with an entity that has no kept drawable, then again after one is set on it.
 * The first call starts a Glide request, which the test reads back from the view's tag and waits
 * on by idling the main looper. Glide is torn down after the test so its process-wide singleton
 * does not carry over.
 */
package app.finder4;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.mi.appfinder.common.bean.AppEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A finder row's app icon: one kept on the app shows at once, any other loads through the icon loader into the row. */
@RunWith(RobolectricTestRunner.class)
public class FinderSdkIconTest {
    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    @Test
    public void rowShowsTheKeptIconOrLoadsTheAppIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.maps";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.maps";
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        Shadows.shadowOf(app.getSystemService(LauncherApps.class)).addApplicationInfo(Process.myUserHandle(), "com.example.maps", info.applicationInfo);
        AppEntity maps = new AppEntity(1, "com.example.maps", "Maps", "", 0, 0, new ComponentName("com.example.maps", "com.example.maps.Main"));

        ImageView row = new ImageView(app);
        // The view gets a 96 by 96 size so Glide has target dimensions and can start loading
        // without waiting for a layout pass.
        row.layout(0, 0, 96, 96);
        FinderSdkManager.loadImage2(row, maps);
        // Glide stores the request it started on the view under this tag id, which is how the test
        // reaches it.
        Request load = (Request) row.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // Polls up to 500 rounds of 10 ms, idling the main looper each time so Glide's main-thread
        // callbacks can run.
        for (int i = 0; i < 500 && !load.isComplete(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(load.isComplete());
        // A bitmap drawable shows that the icon was decoded and set by the load.
        assertTrue(row.getDrawable() instanceof BitmapDrawable);

        maps.mIconDrawable = new ColorDrawable(0xff3366cc);
        ImageView next = new ImageView(app);
        FinderSdkManager.loadImage2(next, maps);
        // With a kept drawable, that same object is set directly, and the test waits on no load.
        assertSame(maps.mIconDrawable, next.getDrawable());
    }
}
