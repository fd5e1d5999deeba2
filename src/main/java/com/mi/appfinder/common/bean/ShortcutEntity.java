/*
 * Wraps one app shortcut as a finder entry. To load the shortcut's icon, the holder gets the
 * package and shortcut id; for the owning app's icon, it gets the app's main component. open
 * starts the shortcut in the current user's profile, and sorting keys on package and shortcut id
 * together.
 */
package com.mi.appfinder.common.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.Process;

import app.search.base.PackageLaunchHandler;

/**
 * A launcher shortcut of an installed app. Its icon is loaded for its package and shortcut id;
 * opening it starts the shortcut through LauncherApps.
 */
public class ShortcutEntity extends FinderEntity implements ISort {
    public final String shortcutId;
    public final boolean isDynamic;
    public final int rank;
    public final ComponentName componentName;

    public ShortcutEntity(int id, String packageName, CharSequence title, CharSequence description, int type, int adState,
                          String shortcutId, boolean isDynamic, int rank, ComponentName componentName) {
        super(id, packageName, title, description != null ? description.toString() : null, type, adState, null, -1);
        this.shortcutId = shortcutId;
        this.isDynamic = isDynamic;
        this.rank = rank;
        this.componentName = componentName;
    }

    @Override
    public void loadIcon(PackageLaunchHandler holder) {
        holder.launchComponent(packageName, shortcutId, null);
    }

    /** Loads the icon of the app that the shortcut belongs to. */
    public void loadAppIcon(PackageLaunchHandler holder) {
        // The profile passed is always the current process's user.
        holder.startActivityAsUser(packageName, new Intent(Intent.ACTION_MAIN).setComponent(componentName), null, Process.myUserHandle());
    }

    @Override
    public void open(Context context) {
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        // Without the LauncherApps service nothing is started and no error is raised.
        if (launcherApps != null) {
            launcherApps.startShortcut(packageName, shortcutId, null, null, Process.myUserHandle());
        }
    }

    @Override
    public String getUniqueString() {
        // Package plus shortcut id: package p with shortcut s gives "p-s", so each shortcut of one
        // app is counted apart.
        return packageName + "-" + shortcutId;
    }

    @Override
    public String getTarget() {
        return title != null ? title.toString() : "";
    }
}
