package com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.adid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.consent.ConsentConfig;

import com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.util.GoogleAdIdStore;

/**
 * Starts one consent request keyed by the advertising id, preferring a cached id and then fetching
 * a fresh one.
 */
public final class AdIdLoader implements Runnable {
    public final AdvertisingIdFetcher fetcher;
    public final Context context;
    public final ConsentConfig consentConfig;

    public AdIdLoader(AdvertisingIdFetcher fetcher, Context context, ConsentConfig consentConfig) {
        this.fetcher = fetcher;
        this.context = context;
        this.consentConfig = consentConfig;
    }

    @Override
    public final void run() {
        // If either context or config is missing, nothing runs.
        if (this.context != null && this.consentConfig != null) {
            this.fetcher.context = this.context.getApplicationContext();
            // Fall back to the advertising id cached by an earlier run
            if (TextUtils.isEmpty(this.fetcher.advertisingId)) {
                Context appContext = this.fetcher.context;
                if (AdIdStoreHolder.store == null) {
                    AdIdStoreHolder.store = new GoogleAdIdStore(appContext);
                }
                SharedPreferences prefs = AdIdStoreHolder.store.prefs;
                this.fetcher.advertisingId = prefs != null ? prefs.getString("columbus_google_advertising_id", "") : "";
            }
            this.fetcher.consentConfig = this.consentConfig;
            // A usable cached id starts the request right away. applySyncId then clears the
            // config, so the later fetch still stores a fresh id but sends no second request.
            if (!TextUtils.isEmpty(this.fetcher.advertisingId) && !"00000000-0000-0000-0000-000000000000".equals(this.fetcher.advertisingId)) {
                this.fetcher.applySyncId(this.fetcher.advertisingId);
            }
            // The fetch is a no-op when this fetcher has already fetched; the config is then sent
            // with the id held. A config already sent leaves applySyncId nothing to send.
            AdvertisingIdFetcher.fetchAdvertisingId(this.fetcher);
            this.fetcher.applySyncId(this.fetcher.advertisingId);
        }
    }
}
