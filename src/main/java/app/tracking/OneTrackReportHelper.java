/*
 * Sets up the OneTrack client and its common properties once the privacy agreement is accepted.
 * initOneTrack builds a Configuration and creates the client into OneTrackState.track. It replaces
 * the client's common properties with those from createCommonProperty and attaches a
 * SwitchDispatcher for dynamic properties and a OneTrackEventHook. It then marks OneTrackState
 * initialized and replays the events queued in OneTrackState.pendingEvents.
 */
package app.tracking;

import app.dispatch2.SwitchDispatcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;

import java.util.HashMap;

import app.config2.CommonUtils;
import app.finder.startup.AppContext;
import app.search.config2.SearchPrefs;
import logging.Logger;

public abstract class OneTrackReportHelper {

    /**
     * Collects the version name and code from the app's own package info, plus the device market
     * name, Build.DEVICE and the ad id. A package lookup failure is thrown to the caller.
     */
    public static HashMap createCommonProperty() throws PackageManager.NameNotFoundException {
        Log.d("OneTrackReportHelper", "createCommonProperty");
        HashMap properties = new HashMap();
        Context context = AppContext.app;
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 1);
        // String.valueOf turns a null versionName into the text "null" instead of failing.
        String versionName = String.valueOf(packageInfo.versionName);
        String versionCode = String.valueOf(packageInfo.getLongVersionCode());
        properties.put("version", versionName);
        properties.put("version_code", versionCode);
        properties.put("device_market_name", CommonUtils.getMarketName());
        properties.put("device_name", Build.DEVICE);
        properties.put("deviceAdId", CommonUtils.getGaid());
        return properties;
    }

    public static void initOneTrack() {
        // Without the agreement nothing is created, initialized stays false, and queued events are
        // kept.
        if (!SearchPrefs.isAgreementAccepted()) {
            Logger.warn("OneTrackReportHelper", "init OneTrackReporter privacy not agree");
            return;
        }
        Logger.debug("OneTrackReportHelper", "init OneTrackReporter");
        Context app = AppContext.app;
        Configuration.Builder configBuilder = new Configuration.Builder();
        configBuilder.setAppId("YOUR_ONETRACK_APP_ID");
        configBuilder.setProjectId("YOUR_ONETRACK_PROJECT_ID");
        configBuilder.setPrivateKeyId("YOUR_ONETRACK_PRIVATE_KEY_ID");
        configBuilder.setMode(OneTrack.Mode.SDK);
        // Only non-MIUI devices are marked international, with a region from
        // CommonUtils.getRegion.
        if (!CommonUtils.isMiui(app)) {
            configBuilder.setInternational(true);
            configBuilder.setRegion(CommonUtils.getRegion());
        }
        try {
            Configuration config = configBuilder.build();
            OneTrackState.track = OneTrack.createInstance(app, config);
            OneTrack oneTrack;
            // Each step re-reads OneTrackState.track and skips it when null. A null from
            // createInstance therefore still ends with initialized true and the queue cleared,
            // with nothing sent.
            if ((oneTrack = OneTrackState.track) != null) {
                oneTrack.clearCommonProperty();
            }
            if ((oneTrack = OneTrackState.track) != null) {
                // If this throws, control jumps to the empty catch: track stays assigned, but
                // initialized is not set and pendingEvents is not cleared.
                oneTrack.setCommonProperty(OneTrackReportHelper.createCommonProperty());
            }
            if ((oneTrack = OneTrackState.track) != null) {
                oneTrack.setDynamicCommonProperty(new SwitchDispatcher(3));
            }
            if ((oneTrack = OneTrackState.track) != null) {
                oneTrack.setEventHook(new OneTrackEventHook());
            }
            OneTrackState.initialized = true;
            // Flush events queued before the tracker was ready
            for (CacheEvent event : OneTrackState.pendingEvents) {
                if ((oneTrack = OneTrackState.track) != null) {
                    oneTrack.track(event.eventName, event.properties);
                }
            }
            // The for-each walked a snapshot of the CopyOnWriteArrayList; clear() then empties the
            // live list.
            OneTrackState.pendingEvents.clear();
        } catch (Exception ignored) {
        }
    }
}
