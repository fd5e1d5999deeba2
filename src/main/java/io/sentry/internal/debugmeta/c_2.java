package io.sentry.internal.debugmeta;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Process;

import com.google.android.gms.internal.measurement.MultiKindTask;

import java.util.ArrayList;
import java.util.Iterator;

import search.match.GroupedSearchMatch;
import sources.AppSourceInfo;

/**
 * The finder's deep shortcuts of the calling user, one GroupedSearchMatch each (uniqueString is
 * the package, extraKey the shortcut id), as AppLoader loaded them and package updates changed
 * them.
 */
public final class c_2 {
    public final Object h = new ArrayList();
    /** A request's parameter that its reader casts (the cluster uuid of a session to open). */
    public Object i;

    public void j(GroupedSearchMatch item) {
        ((ArrayList) h).add(item);
    }

    /**
     * Reloads the package's shortcuts.
     */
    public void l(Context context, String packageName) {
        F(packageName);
        MultiKindTask query = new MultiKindTask(context, 5);
        ((LauncherApps.ShortcutQuery) query.i).setPackage(packageName);
        for (Object o : query.queryShortcuts()) {
            ShortcutInfo info = (ShortcutInfo) o;
            CharSequence shortLabel = info.getShortLabel();
            CharSequence longLabel = info.getLongLabel();
            j(new GroupedSearchMatch(shortLabel != null ? shortLabel.toString() : "", longLabel != null ? longLabel.toString() : "",
                    packageName, new AppSourceInfo(packageName, Process.myUserHandle(), info.getId()), info.getId(),
                    info.isDynamic(), info.getRank()));
        }
    }

    public void F(String packageName) {
        Iterator it = ((ArrayList) h).iterator();
        while (it.hasNext()) {
            if (packageName.equals(((GroupedSearchMatch) it.next()).uniqueString)) {
                it.remove();
            }
        }
    }
}
