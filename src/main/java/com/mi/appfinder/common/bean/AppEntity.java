/*
 * Wraps one installed app as a finder entry that can be launched and ranked. Each constructor
 * funnels into the full one, which falls back to the current user when no profile is given and to
 * a hit count of 0 when none is passed. launchIntent builds the launcher intent that both loadIcon
 * and open use: loadIcon hands it to the holder with the entry's profile, and open uses it for
 * apps of the current user. Apps of another profile are started through LauncherApps instead, and
 * sorting keys on the package name alone.
 */
package com.mi.appfinder.common.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

import app.search.base.PackageLaunchHandler;

/**
 * An installed app in the finder's results. Its icon is loaded for its launcher component and user
 * profile; opening it starts that component.
 */
public class AppEntity extends FinderEntity implements ISort {
    public Drawable mIconDrawable;
    public ComponentName componentName;
    public UserHandle userHandle;
    public int hitCount;

    public AppEntity(int id, String packageName, CharSequence title, String description, int type, int adState,
                     Drawable icon, ComponentName componentName, UserHandle userHandle, int hitCount) {
        super(id, packageName, title, description, type, adState, null, -1);
        this.mIconDrawable = icon;
        this.componentName = componentName;
        // A null profile becomes the calling process's own user, so open treats the app as one of
        // the current user and starts it with startActivity.
        this.userHandle = userHandle != null ? userHandle : Process.myUserHandle();
        this.hitCount = hitCount;
    }

    public AppEntity(int id, String packageName, CharSequence title, CharSequence description, int type, int adState,
                     Drawable icon, ComponentName componentName) {
        this(id, packageName, title, description == null ? null : description.toString(), type, adState, icon, componentName, null, 0);
    }

    public AppEntity(int id, String packageName, CharSequence title, String description, int type, int adState,
                     ComponentName componentName, UserHandle userHandle) {
        this(id, packageName, title, description, type, adState, null, componentName, userHandle, 0);
    }

    public AppEntity(int id, String packageName, CharSequence title, String description, int type, int adState,
                     ComponentName componentName) {
        this(id, packageName, title, description, type, adState, null, componentName, null, 0);
    }

    private Intent launchIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        if (componentName != null) {
            intent.setComponent(componentName);
        }
        // NEW_TASK is needed when the context starting it is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    @Override
    public void loadIcon(PackageLaunchHandler holder) {
        holder.startActivityAsUser(packageName, launchIntent(), null, userHandle);
    }

    @Override
    public void open(Context context) {
        // An app of another profile needs LauncherApps, since startActivity launches in this
        // process's user; without a component the intent path is taken even then.
        if (componentName != null && !Process.myUserHandle().equals(userHandle)) {
            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            launcherApps.startMainActivity(componentName, userHandle, null, null);
            return;
        }
        context.startActivity(launchIntent());
    }

    @Override
    public String getUniqueString() {
        // Keyed by package only, so two launcher components of one package share their click and
        // exposure counts.
        return packageName;
    }

    @Override
    public String getTarget() {
        return title != null ? title.toString() : "";
    }
}
