/*
 * Contract for filling a view from a serialized ad and registering a view to receive its
 * interactions.
 */
package app.ads4;

import android.view.View;

import app.ad.SerializingBuffer;

public interface AdViewBinder {
    void bindAd(SerializingBuffer ad);
    void registerViewForInteraction(View view);
}
