/*
 * A smoke test of app start-up under Robolectric with native graphics. It first checks that the
 * running Application class matches the one the manifest names, when it names one. It then asks
 * the package manager for the package's launcher activities and builds each one through setup().
 * For each launcher, print writes the decor view tree to standard output, and the tree is
 * measured, laid out and drawn at 1080 by 2340 into a bitmap saved as a PNG.
 */
package com.mi.appfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start (README): the manifest's Application and launcher activity, created through
 * Robolectric; prints the launcher screen's view tree and writes it to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void startsTheManifestApplicationAndLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
        System.out.println("Application: " + app.getClass().getName());
        // className is null when the manifest names no Application subclass, and then there is
        // nothing to compare.
        if (info.className != null) {
            assertEquals(info.className, app.getClass().getName());
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        for (ResolveInfo launcher : launchers) {
            // asSubclass throws ClassCastException if a launcher entry names a class that is not
            // an Activity.
            Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            // The launch intent is copied and made explicit for this class, so the activity sees
            // the action and category a launcher would send.
            Activity activity = Robolectric.buildActivity(type, new Intent(launch).setClassName(app, type.getName())).setup().get();
            View root = activity.getWindow().getDecorView();
            assertNotNull(root);
            print(root, "");
            // EXACTLY specs fix the size at 1080 by 2340 whatever the views ask for, so the bitmap
            // below matches the layout.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 2340);
            Bitmap bitmap = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Every launcher writes to the same path, so with several launchers the last one drawn
            // is what remains.
            File png = new File("target/app-start.png");
            // mkdirs creates the target directory, relative to the working directory, if it is
            // missing.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Launcher screen: " + png.getAbsolutePath());
        }
    }

    private static void print(View view, String indent) {
        String id = "";
        // Views without an id print only their class name.
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + view.getId();
            }
        }
        System.out.println(indent + view.getClass().getSimpleName() + id
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of children is indented two more spaces.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
