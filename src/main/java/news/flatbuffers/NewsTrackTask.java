/*
 * Runnable that sends a signed tracking request for one link, but only after the privacy agreement
 * has been accepted; otherwise it just logs. The response text is logged, and any Exception from
 * the request is caught and logged instead of being rethrown.
 */
package news.flatbuffers;

import android.util.Log;

import logging.Logger;
import network.RetrofitHelper;
import network.SignedRequestBuilder;
import app.search.config2.SearchPrefs;

public final class NewsTrackTask implements Runnable {
    public final int taskType;
    public final String trackLink;

    public NewsTrackTask(String str, int i) {
        this.taskType = i;
        this.trackLink = str;
    }

    @Override
    public final void run() {
        // Every taskType value takes the same path, because the switch has only a default branch.
        switch (this.taskType) {
            default:
                try {
                    if (!SearchPrefs.isAgreementAccepted()) {
                        Logger.log("NewsUtils", "privacy is not agreed!");
                    } else {
                        Logger.log("NewsUtils", "track url: " + this.trackLink + ", result: " + RetrofitHelper.executeForString(new SignedRequestBuilder(this.trackLink).build()));
                    }
                } catch (Exception e) {
                    Log.e("NewsUtils", "newsImpTrackOrClickTrack: get request error, " + e.getMessage());
                }
                return;
        }
    }
}
