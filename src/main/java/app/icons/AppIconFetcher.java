/*
 * Produces a PNG byte stream of an installed application's icon for Glide. loadData looks up the
 * package named by the key's intent in the key's user profile through LauncherApps. When that
 * profile is not the caller's, badgeIcon adds the profile badge. The icon is then drawn at its
 * intrinsic size onto an ARGB_8888 bitmap, and the compressed bytes go to the callback. The
 * fetcher keeps no per-load state, so cleanup and cancel have nothing to release.
 */
package app.icons;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Objects;

public final class AppIconFetcher implements DataFetcher<InputStream> {
    public final Context context;
    public final ActivityIconKey model;
    public final PackageManager packageManager;
    public final LauncherApps launcherApps;

    public AppIconFetcher(Context context, ActivityIconKey model) {
        this.model = model;
        this.context = context.getApplicationContext();
        this.packageManager = context.getApplicationContext().getPackageManager();
        this.launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    /**
     * The icon is returned untouched for the calling user. For another profile, a BitmapDrawable
     * is first rebuilt around a mutable copy of its bitmap tagged with the display density. The
     * platform's getUserBadgedIcon then draws the badge for that user.
     */
    public static Drawable badgeIcon(Context context, Drawable drawable, UserHandle user) {
        if (Process.myUserHandle().equals(user)) {
            return drawable;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
            copy.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            drawable = new BitmapDrawable(context.getResources(), copy);
        }
        return context.getPackageManager().getUserBadgedIcon(drawable, user);
    }

    @Override
    public final Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public final void cleanup() {

    }

    @Override
    public final DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public final void cancel() {

    }

    @Override
    public final void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        try {
            Bitmap bitmap = null;

            // Load icon from launcherApps
            String packageName = model.intent.getPackage();
            // A package-less intent throws here, before any lookup is made.
            Objects.requireNonNull(packageName);
            // With flags 0, a package that is not installed for model.user raises
            // NameNotFoundException, which is reported through onLoadFailed below.
            PackageItemInfo appInfo = launcherApps.getApplicationInfo(packageName, 0, model.user);
            Drawable icon = badgeIcon(context, appInfo.loadIcon(packageManager), model.user);
            if (icon != null) {
                // The bitmap takes the drawable's intrinsic size, so a 192 by 192 icon gives a 192
                // by 192 ARGB_8888 bitmap.
                bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                icon.draw(canvas);
            }

            // Compress the bitmap and send it back
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output. The
                // whole image is buffered in memory before being wrapped as a stream.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                final InputStream is = new ByteArrayInputStream(stream.toByteArray());
                callback.onDataReady(is);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            callback.onLoadFailed(new GlideException("can't find apk from " + model.intent.getPackage()));
        }
    }
}
