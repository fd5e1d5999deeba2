/*
 * Pushes device lock changes to the JavaScript bridge of each tracked session that still has a
 * WebView. notifyLockState combines its two flags into one locked-or-not result, compares it with
 * the stored keyguard and screen flags, and returns early when the result has not changed.
 */
package ad.omid;

import tracking.TrackedSession;
import omidsession.OmidSession;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;

public final class DeviceLockNotifier {
    public static final DeviceLockNotifier INSTANCE;
    public WeakReference reference;
    public boolean keyguardLocked;
    public boolean screenLocked;

    static {
        DeviceLockNotifier deviceLockNotifier = new DeviceLockNotifier();
        deviceLockNotifier.screenLocked = false;
        deviceLockNotifier.keyguardLocked = false;
        INSTANCE = deviceLockNotifier;
    }

    public final void notifyLockState(boolean z, boolean z2) {
        boolean z3 = true;
        // Either flag being true counts as locked; e.g. (true, false) against stored (false,
        // false) is a change, while (true, false) against stored (false, true) is not.
        if (((z2 || z) ? true : false) == ((this.keyguardLocked || this.screenLocked) ? true : false)) {
            return;
        }
        // Walks a read-only view of the shared registry's sessions.
        for (Iterator iterator = Collections.unmodifiableCollection(CarouselItem.registry.sessions).iterator(); iterator.hasNext(); ) {
            TrackedSession trackedSession = (TrackedSession) iterator.next();
            OmidSession omidSession = trackedSession.session;
            if (!z2 && !z) {
                z3 = false;
            }
            // Sessions whose WebView reference has been cleared are skipped.
            if (omidSession.webViewRef.get() != null) {
                String str = z3 ? "locked" : "unlocked";
                OmidJsBridge omidJsBridge = OmidJsBridge.INSTANCE;
                omidJsBridge.callBridge(omidSession.getWebView(), "setDeviceLockState", str);
            }
        }
    }
}
