/*
 * Keeps one SearchMatch per launcher activity and edits that list one package at a time.
 * addPackage asks LauncherApps for each user profile, and removePackage drops every entry of a
 * package. Every lookup is a linear scan of apps.
 */
package app.finder;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import search.match.SearchMatch;
import sources.ActivityRef;

/**
 * The launcher apps of all user profiles, one SearchMatch per activity, as AppLoader loaded them
 * and package updates changed them. Components in hidden are left out.
 */
public final class SearchResult {
    /**
     * Holds only SearchMatch objects, because every method here casts its elements that way.
     */
    public final ArrayList apps = new ArrayList();
    public final HashMap index = new HashMap();
    public final Set<ComponentName> hidden = new HashSet<>();

    public boolean hasPackage(String packageName) {
        for (Object app : apps) {
            if (((SearchMatch) app).source.componentName.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the package's launcher activities that are not listed yet, for every user profile.
     */
    public void addPackage(Context context, String packageName) {
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        for (UserHandle user : context.getSystemService(UserManager.class).getUserProfiles()) {
            for (LauncherActivityInfo info : launcherApps.getActivityList(packageName, user)) {
                ActivityRef ref = new ActivityRef(info.getComponentName(), user);
                // Skipping a ref already listed makes a repeated addPackage add nothing twice.
                // ActivityRef carries the user, so the same activity in a second profile is still
                // added.
                if (hidden.contains(ref.componentName) || contains(ref)) {
                    continue;
                }
                CharSequence label = info.getLabel();
                // A null label is stored as an empty string.
                apps.add(new SearchMatch(label != null ? label.toString() : "", packageName, "", ref, user));
            }
        }
    }

    public void removePackage(String packageName) {
        // Removing through the iterator avoids the ConcurrentModificationException that removal
        // inside a for-each loop would throw.
        Iterator it = apps.iterator();
        while (it.hasNext()) {
            if (((SearchMatch) it.next()).source.componentName.getPackageName().equals(packageName)) {
                it.remove();
            }
        }
    }

    private boolean contains(ActivityRef ref) {
        for (Object app : apps) {
            if (ref.equals(((SearchMatch) app).source)) {
                return true;
            }
        }
        return false;
    }
}
