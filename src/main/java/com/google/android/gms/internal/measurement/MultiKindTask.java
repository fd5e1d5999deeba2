package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.os.Process;

import java.util.Collections;
import java.util.List;

/**
 * The finder's deep shortcut query (kind 5): a LauncherApps.ShortcutQuery over dynamic, pinned and
 * manifest shortcuts that callers may narrow in i before running it for the calling user with queryShortcuts().
 */
public final class MultiKindTask implements Runnable {
    public final Context context;
    public final int kind;
    public final Object i;
    /** Kind 16: the settings fragment that listens to preference i. */
    public final Object fragment;

    public MultiKindTask(int kind, Object preference, Object fragment) {
        this.context = null;
        this.kind = kind;
        this.i = preference;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Kind 16, once media access is granted: the AI scope is chosen again through the
        // preference's listener (the fragment), which now finds the access and applies it.
        if (kind == 16) {
            androidx.preference.ListPreference preference = (androidx.preference.ListPreference) i;
            if (preference.callChangeListener("search_ai")) {
                preference.setValue("search_ai");
            }
        }
    }

    public MultiKindTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
        query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
        this.i = query;
        this.fragment = null;
    }

    /**
     * Returns an empty list when LauncherApps is missing, this app is not the shortcut host, or the
     * query fails.
     */
    public List queryShortcuts() {
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        try {
            if (launcherApps != null && launcherApps.hasShortcutHostPermission()) {
                List list = launcherApps.getShortcuts((LauncherApps.ShortcutQuery) i, Process.myUserHandle());
                if (list != null) {
                    return list;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }
}
