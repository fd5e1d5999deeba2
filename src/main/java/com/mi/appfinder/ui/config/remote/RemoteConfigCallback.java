/*
 * Completion callback that applies the fetched config through RemoteConfig.updateRemoteConfig, but
 * only on success. The modes differ only in logging. Mode 0 logs success at info level and failure
 * as a warning. Any other mode logs success at debug level and writes failures to logcat only when
 * local logging is enabled.
 */
package com.mi.appfinder.ui.config.remote;

import android.util.Log;

import app.config2.CommonUtils;

import logging.Logger;

public final class RemoteConfigCallback implements FetchCallback {
    /**
     * Any value other than 0 selects the quiet logging branch. RemoteConfigFetchCallback passes 1.
     */
    public final int mode;
    public final RemoteConfig config;

    public RemoteConfigCallback(RemoteConfig remoteConfig, int mode) {
        this.mode = mode;
        this.config = remoteConfig;
    }

    @Override
    public final void onFetchComplete(boolean z) {
        switch (this.mode) {
            case 0:
                if (!z) {
                    Logger.logWarning("GlobalRemoteConfig", "Fetch server config not success!");
                    break;
                } else {
                    Logger.logInfo("GlobalRemoteConfig", "fetch server config success");
                    // Applies the config this callback was built with, not RemoteConfig.instance.
                    RemoteConfig.updateRemoteConfig(this.config);
                    break;
                }
            default:
                if (z) {
                    Logger.logDebug("GlobalRemoteConfig", "fetch server config success");
                    RemoteConfig.updateRemoteConfig(this.config);
                    break;
                } else if (CommonUtils.isLocalLogcatEnabled()) {
                    Log.w("GlobalRemoteConfig", Thread.currentThread().getName() + "::Fetch server config not success!");
                    break;
                }
                break;
        }
    }
}
