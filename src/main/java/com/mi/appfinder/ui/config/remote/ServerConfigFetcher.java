/*
 * Gates a remote configuration request and reads stored configuration values back as typed
 * results. fetchConfig goes through a global switch, a 24-hour window since the last recorded
 * success and a one-hour gap between request attempts, all kept in device-protected
 * SharedPreferences, and then enqueues an asynchronous call built from the map last given to
 * populateParams. writeToPrefs copies string entries into a caller's editor, and the getters parse
 * stored strings, falling back to the caller's default.
 */
package com.mi.appfinder.ui.config.remote;

import okhttp3.Call;

import okhttp3.internal.connection.RealCall;

import android.content.Context;
import android.content.SharedPreferences;

import app.dispatch5.SearchResultCallback;
import app.finder.startup.AppContext;
import app.search.config2.SearchPrefs;

import com.mi.appfinder.ui.drawer.ApiClients.ServerConfigApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import logging.Logger;

public final class ServerConfigFetcher extends RemoteConfig {

    /**
     * 86,400,000 ms: a recorded success inside this window stops any new request.
     */
    public final long fetchInterval = 24 * 60 * 60 * 1000L;
    /**
     * 3,600,000 ms between request attempts, measured from when the last call was enqueued,
     * whatever its outcome.
     */
    public final long requestInterval = 60 * 60 * 1000L;
    /**
     * Volatile so other threads see the change; set just before enqueueing, so a later overlapping
     * fetchConfig returns early.
     */
    public volatile boolean fetching = false;
    public HashMap configMap;

    public static SharedPreferences getPreferences() {
        // Device-protected storage can be read before the user first unlocks the device.
        return AppContext.context.createDeviceProtectedStorageContext()
                .getSharedPreferences("FinderUiServerConfig", Context.MODE_PRIVATE);
    }

    /**
     * A null or empty map writes nothing; each value is cast to String, so a non-string value
     * throws ClassCastException, and the caller must apply or commit the editor.
     */
    public static void writeToPrefs(Map map, SharedPreferences.Editor editor) {
        if (map == null || map.isEmpty()) {
            return;
        }
        for (String str : (Set<String>) map.keySet()) {
            editor.putString(str, (String) map.get(str));
            Logger.info("ServerConfigFetcher",
                    "ServerConfig to SP:[name]" + str + "\t[value]" + ((String) map.get(str)));
        }
    }

    @Override
    public final void populateParams(HashMap configMap) {
        this.configMap = configMap;
    }

    @Override
    public final void fetchConfig(final FetchCallback callback, boolean z) {
        Logger.debug("ServerConfigFetcher", "fetchRemoteConfig() immediately: " + z);

        SharedPreferences sharedPref = (SharedPreferences) SearchPrefs.getPrefs().payload;
        if (!sharedPref.getBoolean("global_search_server_config_switch", false)) {
            Logger.debug("ServerConfigFetcher", "server config switch is off");
            return;
        }

        SharedPreferences preferences = getPreferences();
        long lastFetchSuccessTime = preferences.getLong("last_fetch_success_time", 0L);
        // A forced fetch deletes the stored success time and treats it as 0, so the 24-hour check
        // passes, but the one-hour throttle below still applies.
        if (z) {
            getPreferences().edit().remove("last_fetch_success_time").apply();
            lastFetchSuccessTime = 0L;
        }
        // Example: last success at T and now T+23h gives 82,800,000, which is less than
        // 86,400,000, so nothing is fetched.
        if (System.currentTimeMillis() - lastFetchSuccessTime < fetchInterval) {
            Logger.info("ServerConfigFetcher", "lastFetchTime: " + lastFetchSuccessTime);
            return;
        }
        long lastFetchConfigTime = getPreferences().getLong("last_fetch_config_time", 0L);
        if (System.currentTimeMillis() - lastFetchConfigTime < requestInterval) {
            Logger.info("ServerConfigFetcher", "request minimum lastFetchTime: " + lastFetchConfigTime);
            return;
        }
        Call call = new ServerConfigApi(this.configMap).getCall();
        if (call == null) {
            return;
        }
        // Checked after the call is built, so a call built while another fetch is running is
        // simply dropped.
        if (this.fetching) {
            return;
        }
        this.fetching = true;
        SearchResultCallback searchResultCallback = new SearchResultCallback(15, this, callback, false);
        ((RealCall) call).enqueue(searchResultCallback);
        // The attempt time is stamped right after enqueueing and before any response, so a failed
        // request also blocks retries for an hour.
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putLong("last_fetch_config_time", System.currentTimeMillis());
        edit.apply();
    }

    @Override
    public final boolean getBoolean2(String str, boolean z) {
        try {
            // A value stored under this key as a non-string makes getString throw
            // ClassCastException, which the catch turns into the default.
            String string = getPreferences().getString(str, "");
            // A missing key reads as "" and yields z; parseBoolean gives true only for "true" in
            // any case, so "yes" or "1" give false.
            return string.isEmpty() ? z : Boolean.parseBoolean(string);
        } catch (Exception e) {
            Logger.warn("ServerConfigFetcher", "ServerConfig error: getBoolean of ".concat(str), e);
        }
        return z;
    }

    @Override
    public final long getLong2(String str, long j) {
        try {
            String string = getPreferences().getString(str, "");
            // Non-numeric text such as "abc" throws NumberFormatException and returns j.
            return string.isEmpty() ? j : Long.parseLong(string);
        } catch (NumberFormatException | ClassCastException e) {
            Logger.warn("ServerConfigFetcher", "ServerConfig error: getLong of ".concat(str), e);
            return j;
        }
    }

    @Override
    public final String getString2(String str, String str2) {
        try {
            // A missing key returns str2 directly, and an empty stored string is returned as is.
            return getPreferences().getString(str, str2);
        } catch (Exception e) {
            Logger.warn("ServerConfigFetcher", "ServerConfig error: getLong of ".concat(str), e);
            return str2;
        }
    }
}
