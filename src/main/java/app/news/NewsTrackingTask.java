/*
 * Sends one tracking request for a news impression or click and reports the outcome as an
 * analytics event. run first checks the privacy agreement. It then builds a JSON body {"data":
 * [...]} from the split data string, signs it and sends it to trackUrl. Finally it posts a success
 * or failure event chosen by isImpression. Every event carries from under the key "from". Any
 * Exception in the try becomes the matching failure event.
 */
package app.news;

import android.util.Log;

import kotlin.Pair;

import app.cache.base.TiktokImpFailedEvent;
import app.cache.base.TiktokImpSuccessEvent;
import app.cache.base.TiktokClickFailedEvent;
import app.cache.base.TiktokClickSuccessEvent;

import app.tracking.SuggestionLoader;

import com.google.gson.Gson;

import app.search.config2.SearchPrefs;

import network.RetrofitHelper;
import network.SignedRequestBuilder;

import logging.Logger;

import collections.JsonUtils;

import starter.ActivityStarter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public final class NewsTrackingTask implements Runnable {
    /**
     * Raw tracking payload; ActivityStarter.splitData turns it into the list sent under "data".
     */
    public final String data;
    /**
     * Copied into every reported event under the "from" key.
     */
    public final int from;
    /**
     * Selects the impression event names when true and the click event names when false.
     */
    public final boolean isImpression;
    /**
     * Destination given to SignedRequestBuilder; also written to the log line.
     */
    public final String trackUrl;

    public NewsTrackingTask(String data, int from, String trackUrl, boolean isImpression) {
        this.data = data;
        this.trackUrl = trackUrl;
        this.isImpression = isImpression;
        this.from = from;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str = this.data;
        String str2 = this.trackUrl;
        int i = this.from;
        boolean z = this.isImpression;
        try {
            // Without an accepted agreement, run returns before any network call and posts no
            // event, neither success nor failure.
            if (!SearchPrefs.isAgreementAccepted()) {
                Logger.log("NewsUtils", "privacy is not agreed!");
                return;
            }
            List trackData = ActivityStarter.splitData(str);
            LinkedHashMap body = JsonUtils.linkedMapOf(new Pair("data", trackData));
            String json = new Gson().toJson(body);
            SignedRequestBuilder signedRequestBuilder = new SignedRequestBuilder(str2);
            signedRequestBuilder.setBody(json, false, false);
            // Only a null response counts as failure; any non-null string, even an empty one,
            // counts as success.
            String result = RetrofitHelper.executeForString(signedRequestBuilder.build());
            if (result != null) {
                // Example: from 2 with isImpression true and a non-null response posts
                // tiktok_imp_success with from=2.
                if (z) {
                    TiktokImpSuccessEvent tiktokImpSuccessEvent = new TiktokImpSuccessEvent("tiktok_imp_success");
                    ((HashMap) tiktokImpSuccessEvent.target).put("from", Integer.valueOf(i));
                    SuggestionLoader.updateOnMainThread(tiktokImpSuccessEvent, false, false, 3);
                } else {
                    TiktokClickSuccessEvent tiktokClickSuccessEvent = new TiktokClickSuccessEvent("tiktok_click_success");
                    ((HashMap) tiktokClickSuccessEvent.target).put("from", Integer.valueOf(i));
                    SuggestionLoader.updateOnMainThread(tiktokClickSuccessEvent, false, false, 3);
                }
            } else if (z) {
                TiktokImpFailedEvent tiktokImpFailedEvent = new TiktokImpFailedEvent("tiktok_imp_failed");
                ((HashMap) tiktokImpFailedEvent.target).put("from", Integer.valueOf(i));
                SuggestionLoader.updateOnMainThread(tiktokImpFailedEvent, false, false, 3);
            } else {
                TiktokClickFailedEvent tiktokClickFailedEvent = new TiktokClickFailedEvent("tiktok_click_failed");
                ((HashMap) tiktokClickFailedEvent.target).put("from", Integer.valueOf(i));
                SuggestionLoader.updateOnMainThread(tiktokClickFailedEvent, false, false, 3);
            }
            // Logged only when no exception occurred, after the event has been queued.
            Logger.log("NewsUtils", "track url: " + str2 + ", data: " + str + ", result: " + result);
        } catch (Exception e) {
            // The catch covers failures anywhere in the try, from splitting and serialising to the
            // request itself, and reports them the same way as a null response.
            if (z) {
                TiktokImpFailedEvent tiktokImpFailedEvent2 = new TiktokImpFailedEvent("tiktok_imp_failed");
                ((HashMap) tiktokImpFailedEvent2.target).put("from", Integer.valueOf(i));
                SuggestionLoader.updateOnMainThread(tiktokImpFailedEvent2, false, false, 3);
            } else {
                TiktokClickFailedEvent tiktokClickFailedEvent2 = new TiktokClickFailedEvent("tiktok_click_failed");
                ((HashMap) tiktokClickFailedEvent2.target).put("from", Integer.valueOf(i));
                SuggestionLoader.updateOnMainThread(tiktokClickFailedEvent2, false, false, 3);
            }
            Log.e("NewsUtils", "postNewsImpTrackOrClickTrack: post request error, " + e.getMessage());
        }
    }
}
