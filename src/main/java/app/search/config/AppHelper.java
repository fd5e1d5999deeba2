/*
 * Applies a fetched RemoteConfig to local preferences. It reads three boolean flags and one
 * version string, logs them, and writes each one into SearchPrefs only when it differs from the
 * value stored now, so an unchanged config causes no writes. Stored booleans default to false when
 * absent, matching the remote defaults.
 */
package app.search.config;

import app.search.config2.SearchPrefs;

import app.search.config2.FinderConfig;

import logging.Logger;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mi.appfinder.ui.config.remote.ConfigUpdater;
import com.mi.appfinder.ui.config.remote.RemoteConfig;

public final class AppHelper implements ConfigUpdater {
    public static AppHelper instance;
    public final int kind;

    public AppHelper(int i10) {
        this.kind = i10;
    }

    @Override
    public final void update(RemoteConfig remoteConfig) {
        // Each remote read falls back to false, or to null for the version string, when the key is
        // missing.
        boolean globalSearchSupport = remoteConfig.getBoolean2("finder_home_support", false);
        boolean globalSearchSupport2 = remoteConfig.getBoolean2("s_search_home_support", false);
        String sdkBlackVersion = remoteConfig.getString2("finder_home_version_black", null);
        boolean keepAliveService = remoteConfig.getBoolean2("finder_home_alive_service", false);

        Logger.info("MiuiHomeRemoteConfig", "MiuiHome updateLocalConfig(): " +
                "sdkSupport:" + globalSearchSupport +
                " globalSearchSupport:" + globalSearchSupport2 +
                ", sdkBlackVersion:" + sdkBlackVersion +
                ", keepAliveService:" + keepAliveService);

        // The first flag is compared with FinderConfig.isSearchHomeSupported() instead of reading
        // its preference key directly.
        if (FinderConfig.isSearchHomeSupported() != globalSearchSupport) {
            SearchPrefs.getPrefs().putBoolean(
                    "remote_miuihome_support_0x10001", globalSearchSupport);
        }

        // Reads the SharedPreferences held in the payload. With nothing stored this yields false,
        // so a remote false causes no write.
        if (((SharedPreferences) SearchPrefs.getPrefs().payload)
                .getBoolean("remote_miuihome_search_support_0x10004", false) != globalSearchSupport2) {
            SearchPrefs.getPrefs().putBoolean(
                    "remote_miuihome_search_support_0x10004", globalSearchSupport2);
        }

        // A null or empty remote version is skipped, so it never clears a stored value, and the
        // previous version stays in place.
        if (!TextUtils.isEmpty(sdkBlackVersion)) {
            SharedPreferences sharedPreferences = (SharedPreferences) SearchPrefs.getPrefs().payload;
            if (!sdkBlackVersion.equals(sharedPreferences.getString("remote_miuihome_black_version_0x10002", null))) {
                SearchPrefs.getPrefs().putString(
                        "remote_miuihome_black_version_0x10002", sdkBlackVersion);
            }
        }

        if (((SharedPreferences) SearchPrefs.getPrefs().payload)
                .getBoolean("remote_miuihome_alive_service_0x10003", false) != keepAliveService) {
            SearchPrefs.getPrefs().putBoolean(
                    "remote_miuihome_alive_service_0x10003", keepAliveService);
        }
    }
}
