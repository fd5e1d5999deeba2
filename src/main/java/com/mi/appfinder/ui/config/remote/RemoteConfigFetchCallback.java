/*
 * Runs when the remote config fetch finishes and chains the server config fetch. On success it
 * reads finder_force_server_config from the shared instance, stores it as the force flag and
 * applies the shared instance. On any outcome it then starts the target's fetchConfig with a mode
 * 1 RemoteConfigCallback.
 */
package com.mi.appfinder.ui.config.remote;

import android.content.SharedPreferences;

import logging.Logger;

import app.search.config2.ServerConfig;

import app.search.config2.SearchPrefs;

public final class RemoteConfigFetchCallback implements FetchCallback {
   public final boolean flag;
   public final Object target;

   public RemoteConfigFetchCallback(Object obj, boolean z) {
      this.target = obj;
      this.flag = z;
   }

   @Override
   public final void onFetchComplete(boolean z) {
      RemoteConfig remoteConfig = (RemoteConfig) this.target;
      boolean z2 = this.flag;
      Logger.logDebug("GlobalRemoteConfig", "fetch remote config: ".concat(String.valueOf(z)));
      boolean clearedDataVersion = false;
      if (z) {
         // Read from the shared instance, not from target.
         boolean forceServerConfig = RemoteConfig.instance.getBoolean2("finder_force_server_config", false);
         // True only when the switch has just turned on. Remote true with stored false clears
         // MI-DATA-VERSION. Other combinations leave it. This must run before the putBoolean below
         // overwrites the stored flag.
         clearedDataVersion = (forceServerConfig && !((SharedPreferences) ServerConfig.prefs.payload).getBoolean("remote_branch_force_use_server_config", false));
         if (clearedDataVersion) {
            SearchPrefs.getPrefs().putString("MI-DATA-VERSION", "");
         }
         Logger.logInfo("FinderConfig", "set force server config: " + forceServerConfig);
         ServerConfig.prefs.putBoolean("remote_branch_force_use_server_config", forceServerConfig);
         RemoteConfig.updateRemoteConfig(RemoteConfig.instance);
      }
      // The chained fetch is forced when asked at construction, or when the data version was just
      // cleared.
      remoteConfig.fetchConfig(new RemoteConfigCallback(remoteConfig, 1), z2 || clearedDataVersion);
   }
}
