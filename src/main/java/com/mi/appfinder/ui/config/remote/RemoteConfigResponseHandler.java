/*
 * Handles the side sections of a server config body. It reads the body, decrypts it without
 * sandbox mode, parses it into ServerConfigBean and records the success time in device-protected
 * preferences. It then hands pre-install data, icon items and hint words to their handlers. Any
 * failure is logged and swallowed, so the caller gets no signal.
 */
package com.mi.appfinder.ui.config.remote;

import okhttp3.ResponseBody;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mi.appfinder.ui.drawer.ApiClients.bean.ServerConfigBean;

import app.coroutine2.UnsafeLazyImpl;

import app.finder.startup.AppContext;

import java.io.IOException;
import java.util.List;

import logging.Logger;

import network.RetrofitHelper;

import predownload.PreInstallHolder;
import app.predownload.PreInstallIconManager;

import prefstore.IconConfigStore;

public final class RemoteConfigResponseHandler implements Runnable {
    public final HintConfigManager manager;
    public final ResponseBody body;

    public RemoteConfigResponseHandler(HintConfigManager hintConfigManager, ResponseBody responseBody) {
        this.manager = hintConfigManager;
        this.body = responseBody;
    }

    @Override
    public final void run() {
        ResponseBody responseBody = body;
        try {
            // string() consumes the body, so it can be read only once.
            String rawBody = responseBody.string();
            Logger.logInfo("RemoteServerConfigFetcher", "response body: " + rawBody);
            String response = RetrofitHelper.decryptResponse(rawBody, false);
            Logger.logInfo("RemoteServerConfigFetcher", "response: " + response);
            if (TextUtils.isEmpty(response)) {
                throw new IOException("Response can't be null");
            }
            // Parsed through the type token from PreDownloadConfigFetcher$2. A null result is
            // turned into an exception so the sections are skipped.
            ServerConfigBean bean = (ServerConfigBean) new Gson().fromJson(response, new PreDownloadConfigFetcher$2().getType());
            if (bean == null) {
                throw new IOException("Response parse to ServerConfigBean Exception");
            }
            // Written before the sections are handled, so the time is saved even if a later
            // section throws. Device-protected storage can be read before the user unlocks the
            // device.
            AppContext.context.createDeviceProtectedStorageContext().getSharedPreferences("FinderUiPreDownloadConfig", Context.MODE_PRIVATE).edit()
                    .putLong("last_fetch_success_time", System.currentTimeMillis()).apply();
            ServerConfigBean.PreInstallAppBean preInstallApp = bean.pre_install_app;
            if (preInstallApp != null) {
                if (TextUtils.isEmpty(preInstallApp.data)) {
                    Logger.logInfo("RemoteServerConfigFetcher", "preDownload pkg is empty, skip fetch");
                } else {
                    PreInstallHolder.manager.handleServerConfig(bean);
                }
            }
            ServerConfigBean.IconConfigBean iconConfig = bean.icon_config;
            if (iconConfig != null) {
                List<ServerConfigBean.IconItem> items = iconConfig.items;
                // The icon config is saved only when at least one item exists. An absent or empty
                // list leaves the stored icon config untouched.
                if (items != null && !items.isEmpty()) {
                    // Touch the icon manager's lazy holder before saving the icon config
                    UnsafeLazyImpl iconManagerLazy = PreInstallIconManager.lazyHolder;
                    IconConfigStore.getInstance().saveIconConfig(bean);
                }
            }
            // Reached after every successful parse. handleHintConfig clears the stored hints and
            // hint_config_got when the bean has no words.
            HintConfigManager.handleHintConfig(bean);
        } catch (Exception e) {
            // An exception from any step, including a section handler, ends processing here, and
            // sections after it are skipped.
            Logger.logException("RemoteServerConfigFetcher", "onResponse body parser failed: " + e.getMessage(), e);
        }
    }
}
