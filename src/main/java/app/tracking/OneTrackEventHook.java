/*
 * Event hook given to OneTrack. isRecommendEvent is true only for names in
 * OneTrackState.recommendEvents; isCustomDauEvent and isTrackIPRegionEvent return false for every
 * event.
 */
package app.tracking;

import com.xiaomi.onetrack.OneTrack;

public final class OneTrackEventHook implements OneTrack.IEventHook {

    @Override
    public final boolean isCustomDauEvent(String eventName) {
        return false;
    }

    @Override
    public final boolean isRecommendEvent(String eventName) {
        return OneTrackState.recommendEvents.contains(eventName);
    }

    @Override
    public final boolean isTrackIPRegionEvent(String eventName) {
        return false;
    }
}
