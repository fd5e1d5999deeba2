/*
 * Decrypts the fetched response, using sandbox mode only on a forced refresh, and parses it. A
 * non-empty result replaces the fetcher's preferences, runs RemoteConfigResponseHandler, reports
 * success and then stores the data version. An empty search or drawer section counts as no change:
 * only the success time is saved, and the callback is not called. Any exception reports false.
 */
package com.mi.appfinder.ui.config.remote;

import okhttp3.ResponseBody;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mi.appfinder.ui.drawer.ApiClients.bean.ServerConfigBean;

import java.io.IOException;
import java.util.Map;

import logging.Logger;

import network.RetrofitHelper;

import app.search.config2.SearchPrefs;

/**
 * Parses the server config response and writes its search and drawer sections to preferences;
 * the other sections go to RemoteConfigResponseHandler.
 */
public final class ServerConfigFetchTask implements Runnable {
    public final FetchCallback callback;
    /**
     * Saved as MI-DATA-VERSION only after a successful, non-empty result. An empty value keeps the
     * stored version.
     */
    public final String dataVersion;
    public final ServerConfigFetcher fetcher;
    public final boolean forceRefresh;
    public final ResponseBody response;

    public ServerConfigFetchTask(ServerConfigFetcher fetcher, boolean forceRefresh, ResponseBody response, FetchCallback callback, String dataVersion) {
        this.fetcher = fetcher;
        this.forceRefresh = forceRefresh;
        this.response = response;
        this.callback = callback;
        this.dataVersion = dataVersion;
    }

    @Override
    public final void run() {
        ResponseBody responseBody = response;
        String str = dataVersion;
        FetchCallback fetchCallback = callback;
        boolean z = forceRefresh;
        SharedPreferences.Editor edit;
        try {
            // Sandbox decryption needs both forceRefresh and sandbox mode.
            boolean z2 = z && SearchPrefs.isSandboxMode();
            String strDecryptResponse = RetrofitHelper.decryptResponse(responseBody.string(), z2);
            Logger.logInfo("ServerConfigFetcher", "response: " + strDecryptResponse);
            if (TextUtils.isEmpty(strDecryptResponse)) {
                throw new IOException("Response can't be null");
            }
            ServerConfigBean serverConfigBean = new Gson().fromJson(strDecryptResponse, ServerConfigBean.class);
            if (serverConfigBean == null) {
                throw new IOException("Response parse to ServerConfigBean Exception");
            }
            edit = ServerConfigFetcher.getPreferences().edit();
            Map<String, String> map = serverConfigBean.search;
            // Both sections must be present and non-empty. For example, a filled search map with
            // an empty drawer map is treated as unchanged and writes only the success time.
            if (map == null || serverConfigBean.drawer == null || map.isEmpty() || serverConfigBean.drawer.isEmpty()) {
                Logger.logInfo("ServerConfigFetcher", "server result is empty or not changed");
                edit.putLong("last_fetch_success_time", System.currentTimeMillis()).commit();
            } else {
                // Removes keys that are missing from the new response. The editor applies clear
                // before the puts when it commits.
                edit.clear();
                ServerConfigFetcher.writeToPrefs(serverConfigBean.search, edit);
                ServerConfigFetcher.writeToPrefs(serverConfigBean.drawer, edit);
                edit.putLong("last_fetch_config_time", System.currentTimeMillis());
                edit.putLong("last_fetch_success_time", System.currentTimeMillis());
                // commit writes synchronously, so the new values are stored before the callback
                // applies the config.
                edit.commit();
                // The pre-install, icon config and hint sections go to their own handler.
                new RemoteConfigResponseHandler(RemoteConfigHolder.manager, ResponseBody.create(strDecryptResponse, null)).run();
                Logger.logInfo("ServerConfigFetcher", "onComplete(true)");
                fetchCallback.onFetchComplete(true);
                if (!TextUtils.isEmpty(str)) {
                    // Stored only after success is reported, so a failed fetch keeps the old
                    // version for the next request parameters.
                    SearchPrefs.getPrefs().putString("MI-DATA-VERSION", str);
                }
            }
        } catch (Exception e) {
            // Decrypt and parse failures, including an empty response, land here before any
            // preference is edited.
            callback.onFetchComplete(false);
            Logger.logException("ServerConfigFetcher", "onResponse body parser failed: " + e.getMessage(), e);
        }
    }
}
