/*
 * Turns a ShortcutKey into PNG bytes for Glide. loadData queries the launcher for the key's
 * package and shortcut id, and draws the first shortcut icon that loads onto an ARGB_8888 bitmap.
 * When no icon loads, it uses the DefaultIcon bitmap instead. Any exception outside the
 * per-shortcut attempt ends the load through onLoadFailed with the package name and the exception
 * message.
 */
package app.icons;

import fallback.DefaultIcon;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.data.DataFetcher;
import com.google.android.gms.internal.measurement.MultiKindTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import logging.Logger;

public final class ShortcutIconFetcher implements DataFetcher<InputStream> {
    public final Context context;
    public final ShortcutKey model;

    public ShortcutIconFetcher(Context context, ShortcutKey model) {
        this.model = model;
        // Only the model and the application context are kept. loadData looks the launcher service
        // up again on each load.
        this.context = context.getApplicationContext();
        context.getApplicationContext().getPackageManager();
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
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

        // The single id is wrapped by Arrays.asList into the id list that the query expects.
        String[] shortcutIds = new String[1];
        try{
            LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
            MultiKindTask query = new MultiKindTask(context, 5);
            String packageName = model.packageName;
            shortcutIds[0] = model.shortcutId;
            List list = Arrays.asList(shortcutIds);
            // The package and id filters are applied only when the key names a package.
            if (packageName != null) {
                LauncherApps.ShortcutQuery shortcutQuery = (LauncherApps.ShortcutQuery) query.i;
                shortcutQuery.setPackage(packageName);
                shortcutQuery.setShortcutIds(list);
            }
            // The first shortcut whose icon loads without an exception wins
            Drawable icon = null;
            Iterator iterator = query.queryShortcuts().iterator();
            while (iterator.hasNext()) {
                ShortcutInfo info = (ShortcutInfo) iterator.next();
                try {
                    // The icon is requested at a density of 480 dpi. A failure on one shortcut is
                    // logged and the next result is tried.
                    icon = launcherApps.getShortcutIconDrawable(info, 480);
                    break;
                } catch (Exception e) {
                    Logger.error("load icon exception: " + model.packageName + ":" + model.shortcutId, e);
                }
            }
            Bitmap bitmap;
            // Reached when the query returns nothing or every icon attempt threw, so the default
            // bitmap is delivered instead of a failure.
            if(icon == null){
                bitmap = DefaultIcon.INSTANCE.bitmap;
            }else {
                // The drawable is rendered at its intrinsic size, the same way as for activity
                // icons.
                bitmap =
                        Bitmap.createBitmap(
                                icon.getIntrinsicWidth(),
                                icon.getIntrinsicHeight(),
                                Bitmap.Config.ARGB_8888
                        );
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                icon.draw(canvas);
            }
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The PNG bytes are buffered fully in memory and then wrapped as the stream handed
                // to Glide.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                final InputStream is = new ByteArrayInputStream(stream.toByteArray());
                callback.onDataReady(is);
            }
        }catch (Exception e){
            callback.onLoadFailed(new GlideException(model.packageName + " can't load icon. error : " + e.getMessage()));
        }
    }


}
