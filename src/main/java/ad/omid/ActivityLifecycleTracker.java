/*
 * Tracks whether the app is in the foreground using activity start and stop callbacks, and reports
 * each change to an overridable hook and to an optional listener. onActivityStarted marks the app
 * foreground at once. onActivityStopped works the state out again from the process importance or
 * from isWindowFocused, which subclasses can override. The inForeground flag is updated even while
 * enabled is false, so when notifications are turned on they start from the current state and do
 * not replay missed changes; the hook always runs before the listener.
 */
package ad.omid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public ForegroundStateListener listener;
    /**
     * Last known foreground state; it starts false, so the first started activity counts as a
     * change.
     */
    public boolean inForeground = false;
    /**
     * Only gates notifications; state tracking continues either way.
     */
    public boolean enabled = false;

    public void onForegroundChanged(boolean z) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        // Later starts while already in the foreground are ignored, so only the first transition
        // notifies.
        if (this.inForeground) {
            return;
        }
        this.inForeground = true;
        if (this.enabled) {
            onForegroundChanged(true);
            ForegroundStateListener stateListener = this.listener;
            if (stateListener != null) {
                stateListener.onForegroundChanged(true);
            }
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(runningAppProcessInfo);
        // Importance 100 is the platform's foreground importance level; a focused tracked window
        // also keeps the app counted as foreground when the process importance has dropped.
        boolean z = runningAppProcessInfo.importance == 100 || isWindowFocused();
        // Only a real change notifies, so stopping one activity while another is still visible
        // produces no callback.
        if (this.inForeground == z) {
            return;
        }
        this.inForeground = z;
        if (this.enabled) {
            onForegroundChanged(z);
            ForegroundStateListener stateListener = this.listener;
            if (stateListener != null) {
                stateListener.onForegroundChanged(z);
            }
        }
    }

    /**
     * The base class has no window to inspect; subclasses supply the real check.
     */
    public boolean isWindowFocused() {
        return false;
    }
}
