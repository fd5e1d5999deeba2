package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

import app.permission2.PermissionHandler;
import app.permission2.PermissionResultCallback;
import task.HostAction;

/**
 * An activity's runtime permissions: checks them, requests them under a fresh request code, and
 * hands each result to the callback registered for its code. Every requested permission is
 * remembered in the default preferences as "HasRequestedAndroidPermission::" + name. A window that
 * is no activity (the search overlay) asks through its HostAction instead.
 */
public class PermissionHelper implements PermissionHandler {
    public Context context;
    public WeakReference<Activity> activityRef;
    public Handler handler;
    public SparseArray<PermissionResultCallback> callbacks = new SparseArray<>();
    private int nextRequestCode = 1;
    public HostAction hostAction;

    public PermissionHelper() {
    }

    public PermissionHelper(Activity activity) {
        this.context = activity.getApplicationContext();
        this.activityRef = new WeakReference<>(activity);
        this.handler = new Handler();
    }

    public PermissionHelper(Context context, HostAction hostAction) {
        this.context = context;
        this.activityRef = new WeakReference<>(null);
        this.hostAction = hostAction;
    }

    @Override
    public boolean isPermissionGranted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void requestPermissions(String[] permissions, PermissionResultCallback callback) {
        Activity activity = activityRef.get();
        if (activity == null && hostAction == null) {
            return;
        }
        int requestCode = nextRequestCode++;
        callbacks.put(requestCode, callback);
        if (hostAction != null) {
            hostAction.requestPermissions(permissions, requestCode, this);
            return;
        }
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * A permission may be asked for when it was never asked before, or when the system says a
     * rationale is due (asked and denied, but not for good).
     */
    @Override
    public boolean shouldShowRationale(String permission) {
        Activity activity = activityRef.get();
        boolean requested = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("HasRequestedAndroidPermission::" + permission, false);
        return !requested || (activity != null && activity.shouldShowRequestPermissionRationale(permission));
    }

    /**
     * Returns false when no callback waits for this request code, so the activity passes the
     * result on; the callback is removed before it runs, so it fires at most once.
     */
    public boolean handleRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String permission : permissions) {
            editor.putBoolean("HasRequestedAndroidPermission::" + permission, true);
        }
        editor.apply();
        PermissionResultCallback callback = callbacks.get(requestCode);
        callbacks.delete(requestCode);
        if (callback == null) {
            return false;
        }
        callback.handleResults(grantResults);
        return true;
    }
}
