/*
 * Singleton lifecycle tracker that sends foreground changes to each tracked session's WebView and
 * supplies the window-focus check used when an activity stops. It reads two collections from the
 * shared registry in CarouselItem: sessions for the notifications and views for the focus check.
 */
package ad.omid;

import android.view.View;

import tracking.TrackedSession;
import omidsession.OmidSession;

import java.util.Collections;
import java.util.Iterator;

public final class FocusStateListener extends ActivityLifecycleTracker {
    public static final FocusStateListener INSTANCE = new FocusStateListener();

    @Override // ad.omid.ActivityLifecycleTracker
    public final void onForegroundChanged(boolean z) {
        // Each session with a live WebView gets setState with "foregrounded" or "backgrounded"
        // plus its own session id.
        for (Iterator iterator = Collections.unmodifiableCollection(CarouselItem.registry.sessions).iterator(); iterator.hasNext(); ) {
            TrackedSession trackedSession = (TrackedSession) iterator.next();
            OmidSession omidSession = trackedSession.session;
            if (omidSession.webViewRef.get() != null) {
                String str = z ? "foregrounded" : "backgrounded";
                OmidJsBridge omidJsBridge = OmidJsBridge.INSTANCE;
                omidJsBridge.callBridge(omidSession.getWebView(), "setState", str, omidSession.sessionId);
            }
        }
    }

    @Override // ad.omid.ActivityLifecycleTracker
    public final boolean isWindowFocused() {
        // Returns true as soon as any tracked view still has window focus, which keeps the app
        // counted as foreground; views that were collected or have lost focus are skipped.
        for (Iterator iterator = Collections.unmodifiableCollection(CarouselItem.registry.views).iterator(); iterator.hasNext(); ) {
            TrackedSession trackedSession = (TrackedSession) iterator.next();
            View view = (View) trackedSession.viewRef.get();
            if (view != null && view.hasWindowFocus()) {
                return true;
            }
        }
        return false;
    }
}
