/*
 * Singleton foreground listener that stamps tracked sessions with the time the app last came to
 * the foreground. It remembers the previous state, so only a switch from background to foreground
 * records a new time. When notifyViews is set, that time is pushed to the session of each tracked
 * view.
 */
package ad.omid;

import app.layout.ViewportLayoutHelper;
import tracking.TrackedSession;
import omidsession.OmidSession;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public final class ViewabilityState implements ForegroundStateListener {
    public static final ViewabilityState INSTANCE;
    public ViewportLayoutHelper throttle;
    public boolean state = false;
    public boolean notifyViews = false;
    public Date lastUpdated = null;
    public ActivityLifecycleTracker lifecycleListener;

    static {
        ViewabilityState viewabilityState = new ViewabilityState();
        viewabilityState.throttle = new ViewportLayoutHelper(21);
        viewabilityState.lifecycleListener = new ActivityLifecycleTracker();
        INSTANCE = viewabilityState;
    }

    @Override // omid.ForegroundStateListener
    public final void onForegroundChanged(boolean z) {
        // Acts only on a rising edge, where the previous state was false and the new one is true;
        // every other call just records the state.
        if (!this.state && z) {
            this.throttle.getClass();
            Date date = new Date();
            Date date2 = this.lastUpdated;
            // The timestamp only moves forward; a clock reading equal to or earlier than the
            // stored one leaves both it and the sessions unchanged.
            if (date2 == null || date.after(date2)) {
                this.lastUpdated = date;
                if (this.notifyViews) {
                    for (Iterator iterator = Collections.unmodifiableCollection(CarouselItem.registry.views).iterator(); iterator.hasNext(); ) {
                        TrackedSession trackedSession = (TrackedSession) iterator.next();
                        OmidSession omidSession = trackedSession.session;
                        Date date3 = this.lastUpdated;
                        // Each session gets its own clone, so sessions never share the stored Date
                        // instance.
                        omidSession.setLastUpdated(date3 != null ? (Date) date3.clone() : null);
                    }
                }
            }
        }
        // Stored on every call, including calls where stamping was skipped.
        this.state = z;
    }
}
