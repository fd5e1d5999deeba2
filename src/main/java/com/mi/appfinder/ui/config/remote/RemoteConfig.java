/*
 * Base for the remote configuration sources. It holds the shared instance and the fixed updater
 * lists that apply a fetched config. The constructor collects device, locale, app and switch
 * values into a parameter map and hands it to populateParams. updateRemoteConfig chooses which
 * updaters run from two things: whether the source is a ServerConfigFetcher, and the stored
 * remote_branch_force_use_server_config flag. Subclasses supply the fetch and the typed getters.
 */
package com.mi.appfinder.ui.config.remote;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.search.config.AppHelper;
import app.search.config.ColumnFactory;
import app.search.config.SearchRemoteConfig;

import app.util2.CommonUtils;

import app.finder.startup.AppContext;

import app.finder3.AppFinderHelper;

import logging.Logger;

import app.search.config2.ServerConfig;

import app.search.config2.FinderConfig;
import app.search.config2.SearchPrefs;

import app.tagged.TaggedWrapper;

import java.util.HashMap;
import java.util.Locale;

public abstract class RemoteConfig {
    /**
     * Shared instance that RemoteConfigFetchCallback reads its switch from and applies. volatile,
     * so a newly assigned instance is visible across threads.
     */
    public static volatile RemoteConfig instance;
    /**
     * remoteUpdaters serve sources that are not ServerConfigFetcher. serverUpdaters serve
     * ServerConfigFetcher. forceServerUpdaters serve whichever source the force flag currently
     * favours.
     */
    public static final ConfigUpdater[] remoteUpdaters = {new SearchRemoteConfig(17)};
    public static final ConfigUpdater[] forceServerUpdaters = {new AppFinderHelper(17), new AppHelper(17)};
    public static final ConfigUpdater[] serverUpdaters = {new ColumnFactory(17)};

    public abstract void fetchConfig(FetchCallback fetchCallback, boolean z);

    public abstract boolean getBoolean2(String str, boolean z);

    public abstract long getLong2(String str, long j);

    public abstract String getString2(String str, String str2);

    public abstract void populateParams(HashMap<String, String> params);

    public RemoteConfig() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("model", Build.MODEL);
        hashMap.put("device", Build.DEVICE);
        hashMap.put("product", Build.PRODUCT);
        // Upper-cased region, or an empty string when none is known.
        hashMap.put("miui_region", CommonUtils.getRegion() == null ? "" : CommonUtils.getRegion().toUpperCase());
        String language = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "";
        }
        hashMap.put("language", language.toUpperCase());
        hashMap.put("launcher_pkg", CommonUtils.getLauncherPackage(AppContext.context));
        hashMap.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        hashMap.put("finder_code", String.valueOf(10022400));
        hashMap.put("version", String.valueOf(CommonUtils.getVersionCode(AppContext.application)));
        hashMap.put("pkg", CommonUtils.getCurrentPackageName(AppContext.application));
        hashMap.put("finderui", FinderConfig.getAnonymousUserId());
        hashMap.put("finder_config", String.valueOf(FinderConfig.getRemoteFinderSwitch()));
        hashMap.put("finder_switch", String.valueOf(TaggedWrapper.getInstance().getGlobalFlag("setting_finder_query", true, true)));
        // Data version saved by ServerConfigFetchTask after a successful, non-empty fetch. It is
        // empty until then, or after RemoteConfigFetchCallback clears it.
        hashMap.put("MI-DATA-VERSION", ((SharedPreferences) SearchPrefs.getPrefs().payload).getString("MI-DATA-VERSION", ""));
        // Called inside the base constructor, so it runs before any subclass field initializer.
        populateParams(hashMap);
    }

    /**
     * With the force flag on, a server source runs forceServerUpdaters and then serverUpdaters,
     * while another source runs only remoteUpdaters. With the flag off, a server source runs only
     * serverUpdaters, while another source runs forceServerUpdaters and then remoteUpdaters. So
     * forceServerUpdaters take values from one kind of source at a time.
     */
    public static void updateRemoteConfig(RemoteConfig remoteConfig) {
        if (remoteConfig instanceof ServerConfigFetcher) {
            if (((SharedPreferences) ServerConfig.prefs.payload).getBoolean("remote_branch_force_use_server_config", false)) {
                Logger.logInfo("GlobalRemoteConfig", "update remote config via server config");
                for (int i = 0; i < forceServerUpdaters.length; i++) {
                    forceServerUpdaters[i].update(remoteConfig);
                }
            }
            // Each updater array has exactly one element, so index 0 covers all of it.
            serverUpdaters[0].update(remoteConfig);
        } else {
            if (!((SharedPreferences) ServerConfig.prefs.payload).getBoolean("remote_branch_force_use_server_config", false)) {
                Logger.logInfo("GlobalRemoteConfig", "update remote config via remote config");
                for (int i2 = 0; i2 < forceServerUpdaters.length; i2++) {
                    forceServerUpdaters[i2].update(remoteConfig);
                }
            }
            remoteUpdaters[0].update(remoteConfig);
        }
    }
}
