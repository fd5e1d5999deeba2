package com.bumptech.glide;

import app.cache.base.PreloadAdShowEvent;
import app.tracking.SuggestionLoader;

/**
 * Reports that a preloaded ad was shown, with where it shows ("icon" in the suggestion list,
 * "native" on the zero page).
 */
public final class d_2 {
    private d_2() {
    }

    public static void reportPreloadAdShow(String type) {
        PreloadAdShowEvent event = new PreloadAdShowEvent("preload_ad_show");
        event.putParam("type", type);
        SuggestionLoader.updateOnMainThread(event, false, false, 3);
    }
}
