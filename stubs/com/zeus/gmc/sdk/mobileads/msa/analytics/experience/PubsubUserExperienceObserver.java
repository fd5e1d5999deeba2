// Stand-in for the ad SDK's user-experience switch observer (not served by any registry): it
// keeps the context it was registered with.
package com.zeus.gmc.sdk.mobileads.msa.analytics.experience;

import android.content.Context;

public final class PubsubUserExperienceObserver {
    private static final PubsubUserExperienceObserver INSTANCE = new PubsubUserExperienceObserver();

    public volatile Context context;

    public static PubsubUserExperienceObserver getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        this.context = context;
    }
}
