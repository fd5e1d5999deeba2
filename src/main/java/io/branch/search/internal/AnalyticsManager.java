/*
 * Collects analytics for the search SDK into buffers and uploads them once per analytics window, a
 * period named by the static window id. onForeground starts a window with a fresh UUID.
 * onBackground, or a background report from the lifecycle counter, calls offloadWindow, which
 * builds a payload from the buffers and impressions, sends it asynchronously, updates the
 * empty-session counter and the flush mode, resets the window id to its placeholder and forwards
 * the events to the service hub. Clicks, events and failures enter the buffers through trackClick,
 * recordEvent and recordFailure. close and onConfigSynced cover the disk side: storing a window's
 * payload and uploading stored payloads after a config sync.
 */
package io.branch.search.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.branch.search.AnalyticsEvent;
import io.branch.search.internal.analytics.AnalyticsBufferManager;
import io.branch.search.internal.analytics.AnalyticsState;
import io.branch.search.internal.analytics.TimestampResolver;
import io.branch.search.internal.analytics.VersionAnalyticsManager;
import io.branch.search.internal.interfaces.LocalInterface;
import io.branch.search.internal.interfaces.SearchRequestClient;
import io.branch.search.internal.local.appUsage.AppUsageTracker;
import io.branch.search.internal.logger.api.BranchLogger;
import io.branch.search.internal.multiprocess.EventTypes.AppEvents.AppEvent;
import io.branch.search.internal.transport.TransportChannel;
import io.branch.search.internal.util.AppContextHelper;
import io.branch.search.internal.util.DateFormatter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function0;
import app.dispatch2.StringFormatter;
import kotlin.Pair;

/**
 * Components in charge of tracking user related data such as clicks, impressions, and other
 * SDK-specific analytics metadata.
 */
public class AnalyticsManager implements BranchAnalytics, Teardown {

    /**
     * Id of the current analytics window.
     */
    public static String analyticsWindowId = "BRANCH_ANALYTICS_NO_VAL";

    /**
     * Counts consecutive offloads for which canOffload held. buildPayload writes it as
     * empty_sessions before offloadWindow updates it, so each payload carries the count from
     * earlier windows. Example: two qualifying offloads in a row leave it at 2, and the next one
     * that does not qualify resets it to 0.
     */
    public int emptySessions = 0;

    /**
     * Gates buffering: recordEvent (and so track and recordFailure) and trackClick drop their
     * input while this is false, and onConfigSynced skips its upload. It starts false, so nothing
     * is buffered until setEnabled(true).
     */
    public AtomicBoolean enabled = new AtomicBoolean(false);

    public final BranchSearchCore branch;

    public final AnalyticsState persistence;

    public final TimestampResolver deviceFirstSeen;

    public final AnalyticsBufferManager clickStore;

    public final AppUsageTracker appUsage;

    /**
     * Returns the same static value as getSessionId. Between offloadWindow and the next
     * resumeWindow it is the placeholder string, unless close has assigned a UUID in the meantime.
     */
    public static String getWindowId() {
        return analyticsWindowId;
    }

    /**
     * The analytics window is the session that results and local calls are tracked under.
     */
    public static String getSessionId() {
        return analyticsWindowId;
    }

    public AppUsageTracker getAppUsage() {
        return appUsage;
    }

    public interface PayloadCallback {
        void onPayloadReady(JSONObject payload);
    }

    public Boolean isEnabled() {
        return enabled.get();
    }

    /**
     * Disabling also flushes the click store with false through stopOffload.
     * branch.refreshAnalytics runs in both directions.
     */
    public void setEnabled(Boolean enabled) {
        this.enabled.set(enabled);
        if (!this.enabled.get()) {
            stopOffload();
        }
        branch.refreshAnalytics();
    }

    /**
     * Returns false outright when the session policy's window cannot defer. Otherwise it returns
     * false only when API clicks are buffered, the app events are empty, the multi-object buffer
     * passes isValidSession, and both the multi and single buffers are empty; every other mix
     * returns true. offloadWindow builds and sends a payload only on true.
     */
    public boolean shouldDeferUpload(boolean isAppMultiEventsEmpty) {
        if (!branch.getSessionStatus().getPolicy().getWindow().canDefer(branch)) {
            return false;
        }

        boolean shouldAllowOverride = AnalyticsUtils.isValidSession(clickStore.getMultiObjectsBuffer()) && clickStore.isMultiEmpty();
        boolean shouldAllowUpload = !clickStore.hasApiClicks() || !isAppMultiEventsEmpty || !shouldAllowOverride || !clickStore.isSingleEmpty();
        return shouldAllowUpload;
    }

    /**
     * True when API clicks are buffered, the window had no app events and the multi-object buffer
     * passes isSendableSession. offloadWindow uses it only to advance or reset emptySessions.
     */
    public final boolean canOffload(boolean multiEventsEmpty) {
        return clickStore.hasApiClicks() && multiEventsEmpty && AnalyticsUtils.isSendableSession(clickStore.getMultiObjectsBuffer());
    }

    /**
     * Order matters here. buildPayload runs before setPreviousWindowId, so the payload's
     * prev_analytics_window_id names the window before this one. The static id is reset only after
     * the payload and the forwarded records have taken their copy of it.
     */
    public final void offloadWindow(AppEvent appEvents) {
        AnalyticsUtils.logSession("Moving to background");
        if (enabled.get()) {

            // The payload is built and sent only when analytics is enabled and shouldDeferUpload
            // returns true for this window's events.
            if (shouldDeferUpload(appEvents.getEvents().isEmpty())) {
                DiagnosticsUtil.trackFilesDiagnostics(branch);

                // capture the window id for the payload callback before it is reset below
                final String payloadWindowId = analyticsWindowId;

                // buildPayload is evaluated here on the calling thread, before the window id
                // changes. The resulting JSON reaches onPayloadReady later.
                DiagnosticsUtil.addDiagnosticsAsync(
                        buildPayload(appEvents),
                        new PayloadCallback() {

                            // Logs the payload's size in UTF-8 bytes for a session. Any exception
                            // thrown while logging is swallowed.
                            public final void logPayloadSize(String payloadSessionId, String payload) {
                                try {
                                    branch.logMessage("BranchAnalytics.onAnalyticsPayloadReady",
                                            "Analytics payload for session " + payloadSessionId + " had size of "
                                                    + payload.getBytes(StandardCharsets.UTF_8).length);
                                } catch (Exception ignored) {
                                }
                            }

                            // Sends under the window id captured before the reset, not the static
                            // field, because the static field may already hold the placeholder or
                            // a newer id by the time this runs.
                            @Override
                            public void onPayloadReady(JSONObject json) {
                                // skip uploading when the placeholder key is set
                                if (getBranch(AnalyticsManager.this).getBranchConfig().getSearchKey().equals("GLOBAL_GARBAGE_STRING_VAL")) {
                                    return;
                                }
                                if (AnalyticsUtils.debugEnabled) json.toString();
                                final String sessionId = payloadWindowId;
                                String payload = json.toString();

                                // A payload over the session's byte limit is still sent. Its size
                                // is only logged, 11 seconds later, on a Handler bound to the
                                // current thread's looper.
                                if (payload.getBytes(StandardCharsets.UTF_8).length
                                        > getBranch(AnalyticsManager.this).getSessionStatus().getPayload_upload_max_bytes()) {
                                    Handler handler = new Handler(Looper.myLooper());
                                    String windowId = payloadWindowId;
                                    handler.postDelayed(() -> logPayloadSize(windowId, payload), 11_000);
                                }

                                // The upload goes on the ANALYTICS channel, keyed by the search
                                // key and tagged with the captured window id.
                                SearchRequestClient.sendAsync(
                                        getBranch(AnalyticsManager.this).branchConfig.getSearchKey(),
                                        payload,
                                        null,
                                        TransportChannel.ANALYTICS,
                                        getBranch(AnalyticsManager.this),
                                        sessionId);
                            }
                        },
                        branch,
                        new DateFormatter(TransportChannel.DEFAULT_TIMEOUT_MS.longValue()),
                        branch.getAnalyticsManager());
                // remember this window id as the previous one
                persistence.setPreviousWindowId(analyticsWindowId);
            }

            emptySessions = canOffload(appEvents.getEvents().isEmpty()) ? emptySessions + 1 : 0;

            // The flush mode follows shouldDeferUpload for the same events. When analytics is
            // disabled, the else branch flushes with false instead.
            setOffloadEnabled(appEvents.getEvents().isEmpty());
        } else {
            stopOffload();
        }

        // Keeps the ending window's id so the forwarded records are tagged with it after the
        // static id is reset.
        String removedWindowId = analyticsWindowId;

        // The id stays at the placeholder until resumeWindow assigns a new UUID. If close runs
        // first, it replaces the placeholder with a UUID.
        analyticsWindowId = "BRANCH_ANALYTICS_NO_VAL";

        final LocalInterface receiver = branch.getServiceHub();
        // When the service hub is null, the events are not forwarded anywhere.
        if (receiver != null) {
            receiver.onEventsBatch(ExtensionsKt.toAnalyticsRecords(appEvents, removedWindowId));
        }
    }

    /**
     * Drops the click when analytics is disabled or json is null. The endpoint is stored under
     * handler and callbackData under extras, both through putValidatedValue, so an empty value is
     * logged and left out rather than thrown.
     */
    public void trackClick(JSONObject json, String actionName, String endpoint, JSONObject callbackData) {
        if (!enabled.get()) {
            return;
        }
        if (json == null) {
            return;
        }

        AnalyticsUtils.putValidatedValue("trackClick", json, "handler", endpoint);

        if (callbackData != null) {
            try {
                boolean isDynamic = callbackData.optBoolean("isDynamic", false);
                // For dynamic callbacks the whole object is first transformed by AppInfo. Then id
                // and uri, when present, are replaced by the transformed form of the hashing
                // device id, a colon, and the value now in the object, e.g. deviceId:value.
                if (isDynamic) {
                    callbackData = AppInfo.obfuscate(callbackData);
                    String deviceId = persistence.getHashingDeviceId();
                    if (callbackData.has("id")) {
                        callbackData.put("id",
                                AppInfo.obfuscate(deviceId + ":" + callbackData.getString("id")));
                    }
                    if (callbackData.has("uri")) {
                        callbackData.put("uri",
                                AppInfo.obfuscate(deviceId + ":" + callbackData.getString("uri")));
                    }
                }

                AnalyticsUtils.putValidatedValue("trackClick", json, "extras", callbackData);
            } catch (JSONException e) {
                // The failure goes to the failures buffer through logError. The click itself is
                // still stored below, but without extras.
                logError("BranchAnalytics.trackClick", e);
            }
        }

        // Only clicks with a non-empty action name reach the click store. json has already been
        // changed in place either way.
        if (!TextUtils.isEmpty(actionName)) {
            clickStore.addApiClick(actionName, json);
        }
    }

    /**
     * Called when app enters the background.
     */
    @SuppressWarnings("unused")
    public void onBackground(AppEvent appEvents) {
        // Balances the acquire in onForeground on the lifecycle counter before the window is
        // offloaded.
        lifecycleHandler.release();
        offloadWindow(appEvents);
    }

    /**
     * Callbacks from the lifecycle counter, each logged as a failure with the counter value. A
     * foreground report starts a new window; a background report offloads the current window with
     * an empty event list.
     */
    public final StabilizerCallback moveListener = new StabilizerCallback() {
        @Override
        public void onMoveToForeground(final int counterVal) {
            logFailure("BranchAnalytics",
                    "Detected onMoveToForeground skipped, forcing analytics offload, " +
                            "moveCounter " + counterVal);
            resumeWindow(AnalyticsManager.this);
        }

        @Override
        public void onMoveToBackground(final int counterVal) {
            logFailure("BranchAnalytics",
                    "Detected onMoveToBackground skipped, forcing new sessionId, moveCounter " + counterVal);
            submitWindow(AnalyticsManager.this, new AppEvent(new ArrayList<>()));
        }
    };

    /**
     * Built from moveListener, which must be declared above this line. Instance field initializers
     * run in source order, so moving this line above moveListener would pass null.
     */
    public StabilizerCallbackOwner lifecycleHandler = new StabilizerCounter(moveListener);

    @SuppressWarnings("SameParameterValue")
    public void setOffloadEnabled(boolean multiEventsEmpty) {
        // Passes the negation of shouldDeferUpload to flush. flush therefore gets true exactly
        // when shouldDeferUpload returns false, which includes the case where the policy window
        // cannot defer.
        clickStore.flush(!shouldDeferUpload(multiEventsEmpty));
    }

    public void stopOffload() {
        clickStore.flush(false);
    }

    /**
     * Buffers the event JSON under the event's own type. It returns true even when analytics is
     * disabled and nothing is stored.
     */
    public boolean track(AnalyticsEvent event) {
        recordEvent(event.getEventType(), event.toJson(), false);
        return true;
    }

    /** Records the event's values under the given name. */
    public boolean track(String name, AnalyticsEvent event) {
        recordEvent(name, event.toJson(), false);
        return true;
    }

    /** The analytics log being written: the current window. */
    public AnalyticsManager currentLog() {
        return this;
    }

    /** Persists the current window's payload, so the next upload finds it (as close does). */
    public void seal() throws JSONException {
        close();
    }

    @Override
    public void recordEvent(String bufferName, JSONObject element, boolean displayed) {
        // Every buffered write, including failure entries from recordFailure, passes through here
        // and is dropped while analytics is disabled.
        if (!enabled.get()) return;
        clickStore.addJsonObject(bufferName, element, displayed);
    }

    @Override
    public void logError(String dataReportData, Throwable t) {
        // The error text is the exception's simple class name and its message, e.g. IOException:
        // timeout.
        logFailure(dataReportData, t.getClass().getSimpleName() + ": " + t.getMessage());
    }

    public void logErrorWithExtras(String dataReportData, Throwable t, Map extras) {
        recordFailure(dataReportData, t.getClass().getSimpleName() + ": " + t.getMessage(), extras);
    }

    @Override
    public void logMessageError(String dataReportData, String msg, Throwable t) {
        String error_msg = t.getClass().getSimpleName() + ": " + t.getMessage();
        String message = msg + " " + error_msg;
        logFailure(dataReportData, message);
    }

    public void logMessageErrorWithExtras(String dataReportData, String msg, Throwable t, Map extras) {
        String error_msg = t.getClass().getSimpleName() + ": " + t.getMessage();
        String message = StringFormatter.join(msg, " ", error_msg);
        recordFailure(dataReportData, message, extras);
    }

    public void logFailure(String source, String message) {
        recordFailure(source, message, new HashMap());
    }

    /**
     * Always logs at debug level, even when disabled. It then builds a failures entry with the
     * source, the first 1024 characters of the message, the current time and, if non-empty, the
     * extras. If building the entry throws a JSON error, that error is logged and the partial
     * entry is still buffered.
     */
    public void recordFailure(String source, String message, Map extras) {
        BranchLogger.logDebug("BRANCH_FAIL", source + " | " + message);

        JSONObject key = new JSONObject();
        try {
            key.putOpt("source", source);
            if (message != null) {
                key.putOpt("message", message.substring(0, Math.min(message.length(), 1024)));
            }
            key.put("timestamp", System.currentTimeMillis());
            if (extras != null && !extras.isEmpty()) {
                key.putOpt("extras", new JSONObject(extras));
            }
        } catch (JSONException e) {
            AnalyticsUtils.logSession(e.getMessage());
        }
        this.recordEvent("failures", key, false);
    }

    /**
     * Deletes the persisted session with the given id from AnalyticsState.
     */
    public void storeWindowId(String sessionIdToDrop) {
        this.persistence.deleteSession(sessionIdToDrop);
    }

    /**
     * Saves the payload for the given window id, capped by the session's maximum number of
     * payloads on disk, and passes onMainComplete along.
     */
    public void storeAnalytics(String analyticsWindowId, Function0<String> onMainComplete) {
        this.persistence.saveSessionPayload(analyticsWindowId, this.branch.getSessionStatus().getMax_payloads_to_store_on_disk(), onMainComplete);
    }

    /**
     * Runs only when analytics is enabled and persisted is true. buildAnalyticsPayload is capped
     * by the session's maximum count and bytes and returns a pair of session id and payload; a
     * null result returns without sending. An OutOfMemoryError while building or sending is logged
     * instead of propagated.
     */
    public void onConfigSynced(BranchConfig configuration, boolean persisted) {
        try {
            if (!enabled.get()) {
                return;
            }
            if (persisted) {
                Pair analyticsPayload = persistence.buildAnalyticsPayload(
                        branch.branchConfig.getBranchKey(),
                        branch.getSessionStatus().getPayload_upload_max_count(),
                        branch.getSessionStatus().getPayload_upload_max_bytes());
                if (analyticsPayload == null) {
                    return;
                }
                String sessionId = (String) analyticsPayload.getFirst();
                String payload = (String) analyticsPayload.getSecond();
                SearchRequestClient.sendAsync(branch.branchConfig.getSearchKey(), payload, null,
                        TransportChannel.ANALYTICS, branch, sessionId);
            }
        } catch (OutOfMemoryError e) {
            logMessageError("BranchAnalytics.onConfigurationSynced", "Failed uploading persisted analytics data", e);
        }
    }

    /**
     * Resolves both first-seen timestamps against the same time and discards the results.
     * buildPayload resolves them again for its own output.
     */
    public void recordTimestamps(long now) {
        this.deviceFirstSeen.resolveSdkTimestamp(now);
        this.deviceFirstSeen.resolveKeyTimestamp(now);
    }

    /**
     * Registers for teardown before creating its stores. close tolerates a null persistence.
     */
    public AnalyticsManager(BranchSearchCore branch) {
        this.branch = branch;

        branch.addTeardown(this);

        this.persistence = new AnalyticsState(branch.getContext());
        this.clickStore = new AnalyticsBufferManager(
                new AppContextHelper(branch.getContext()));
        this.appUsage = new AppUsageTracker(branch);
        this.deviceFirstSeen = new VersionAnalyticsManager(
                new AppContextHelper(branch.getContext()));
    }

    /**
     * Persists a payload built from no events, plus config and device info, under the current
     * window id. A placeholder id is first replaced by a new UUID, which then stays the current
     * window id. Stored payloads are capped by the session's maximum on disk.
     */
    @Override
    public void close() throws JSONException {
        if (this.persistence != null) {

            JSONObject payload = buildEmptyPayload();

            DiagnosticsUtil.addConfigAndDeviceInfo(this.branch, payload);

            if (analyticsWindowId.equals("BRANCH_ANALYTICS_NO_VAL")) {
                analyticsWindowId = UUID.randomUUID().toString();
            }

            persistence.persistSession(
                    analyticsWindowId,
                    payload.toString(),
                    this.branch.getSessionStatus().getMax_payloads_to_store_on_disk());
        }
    }

    /**
     * Still reads every click store buffer; only the impressions are empty.
     */
    public JSONObject buildEmptyPayload() {
        return buildPayload(new AppEvent(new ArrayList<>()));
    }

    /**
     * Writes the timestamp, branch_key, the current window id, emptySessions, the previous window
     * id and both first-seen timestamps. It then adds every click store buffer under its own name,
     * the API click buffer's keys with a _clicks suffix, and grouped impressions with
     * _impressions; e.g. a buffer keyed k becomes k_clicks. On a JSONException a failure entry is
     * added and the partial payload is still returned.
     */
    public JSONObject buildPayload(AppEvent events) {
        JSONObject payload = new JSONObject();

        try {
            long timestamp = System.currentTimeMillis();
            payload.putOpt("timestamp", timestamp);
            payload.putOpt("branch_key", branch.branchConfig.getBranchKey());
            payload.putOpt("analytics_window_id", analyticsWindowId);
            payload.putOpt("empty_sessions", emptySessions);

            // put the previous window id
            payload.putOpt("prev_analytics_window_id", persistence.getPreviousWindowId());
            long _timestamp = System.currentTimeMillis();
            // Both first-seen values are resolved against one reading of the clock.
            long sdkFirstSeen = this.deviceFirstSeen.resolveSdkTimestamp(_timestamp);
            long keyFirstSeen = this.deviceFirstSeen.resolveKeyTimestamp(_timestamp);
            payload.putOpt("device_first_seen_sdk_timestamp", sdkFirstSeen);
            payload.putOpt("device_first_seen_app_timestamp", keyFirstSeen);

            AnalyticsUtils.loadValuesFromList(payload, clickStore.getBuffers(), "");

            // add the click calls
            AnalyticsUtils.loadValuesFromItem(
                    payload, clickStore.getApiClicksBuffer(), "_clicks");
            // add the impressions
            AnalyticsUtils.loadValues2(payload, ExtensionsKt.groupEncountersToJson(events), "_impressions");
        } catch (JSONException e) {
            // record a failure entry if the analytics data fails to load
            DiagnosticsUtil.addFailure(
                    payload,
                    "BranchAnalytics.getAnalyticsData",
                    "analytics payload loading failed: " + e.getMessage(),
                    Collections.emptyMap());
        }
        return payload;
    }

    public final void resumeWindow() {
        AnalyticsUtils.logSession("Returning to foreground");
        // Each return to the foreground starts a new window with a random UUID, overwriting
        // whatever id was there, and then updates app usage.
        analyticsWindowId = UUID.randomUUID().toString();
        appUsage.launchUpdate();
    }

    /**
     * Static forwarders that take the instance explicitly; moveListener and the payload callback
     * reach this instance through them.
     */
    public static void submitWindow(AnalyticsManager _this, AppEvent multiEvents) {
        _this.offloadWindow(multiEvents);
    }

    public static BranchSearchCore getBranch(AnalyticsManager _this) {
        return _this.branch;
    }

    public static void resumeWindow(AnalyticsManager _this) {
        _this.resumeWindow();
    }

    /**
     * Acquires on the lifecycle counter, then begins a new window.
     */
    public void onForeground() {
        lifecycleHandler.acquire();
        resumeWindow();
    }
}
