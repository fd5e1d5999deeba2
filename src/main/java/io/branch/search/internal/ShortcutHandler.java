/*
 * Contract for checking, drawing and launching an app shortcut identified by id, package and user,
 * with a DEFAULT implementation built on the platform LauncherApps service. Each default method
 * queries or starts the shortcut through LauncherApps. Any exception becomes a logged failure: a
 * status message, a null drawable or false.
 */
package io.branch.search.internal;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import io.branch.search.internal.analytics.AnalyticsLog;

import java.util.Collections;
import java.util.List;

/**
 * Can validate, load and launch shortcuts.
 */
public interface ShortcutHandler {

    SearchStatus validateShortcut(
            Context context,
            String shortcutId,
            String packageName,
            UserHandle user);

    Drawable loadShortcutDrawable(
            Context context,
            String shortcutId,
            String packageName,
            UserHandle user);

    @SuppressWarnings("UnusedReturnValue")
    boolean launchShortcut(
            Context context,
            String shortcutId,
            String packageName,
            UserHandle user);

    /**
     * Default implementation; each call looks up LauncherApps from the given context.
     */
    ShortcutHandler DEFAULT = new ShortcutHandler() {

        @Override
        public SearchStatus validateShortcut(
                Context context,
                String shortcutId,
                String packageName,
                UserHandle user) {
            LauncherApps launcherApps = context.getSystemService(LauncherApps.class);

            try {
                LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
                // Dynamic, pinned and manifest shortcuts of the package are all searched. The id
                // is matched in the loop below rather than in the query.
                query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC |
                        LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED |
                        LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
                query.setPackage(packageName);
                List<ShortcutInfo> shortcuts = launcherApps.getShortcuts(query, user);
                if (shortcuts != null) {
                    for (ShortcutInfo info : shortcuts) {
                        // A shortcut counts only if it is enabled and its id matches exactly. The
                        // first match returns the default status.
                        if (info.isEnabled() && info.getId().equals(shortcutId)) {
                            return SearchStatus.getDefaultInstance();
                        }
                    }
                }
            } catch (Exception e) {
                AnalyticsLog.log("IBranchShortcutHandler.validateShortcut", e);
                // An exception, e.g. a SecurityException from getShortcuts, yields a message
                // distinct from the not-found message below.
                return SearchStatus.withMessage("Shortcut validation error.");
            }
            return SearchStatus.withMessage("Shortcut invalid.");
        }

        @Override
        public Drawable loadShortcutDrawable(Context context, String shortcutId,
                                             String packageName, UserHandle user) {
            LauncherApps launcherApps = context.getSystemService(LauncherApps.class);

            try {
                LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
                query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC |
                        LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED |
                        LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
                query.setPackage(packageName);
                // Here the query is narrowed to the single id, so the first result is the shortcut
                // that was asked for.
                query.setShortcutIds(Collections.singletonList(shortcutId));
                List<ShortcutInfo> shortcuts;
                shortcuts = launcherApps.getShortcuts(query, user);
                if (shortcuts != null && !shortcuts.isEmpty()) {
                    // Density 0 requests the icon at the default density, with the user badge
                    // applied. When nothing matches, the method returns null.
                    return launcherApps.getShortcutBadgedIconDrawable(shortcuts.get(0), 0);
                }
            } catch (Exception e) {
                AnalyticsLog.log("IBranchShortcutHandler.loadShortcutDrawable", e);
            }
            return null;
        }

        @Override
        public boolean launchShortcut(Context context, String shortcutId,
                                      String packageName, UserHandle user) {
            LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
            try {
                // Starts the shortcut with no source bounds and no start options. true means no
                // exception was thrown, not that the shortcut opened.
                launcherApps.startShortcut(packageName, shortcutId, null, null, user);
                return true;
            } catch (Exception e) {
                AnalyticsLog.log("IBranchShortcutHandler.launchShortcut", e);
            }
            return false;
        }
    };
}
