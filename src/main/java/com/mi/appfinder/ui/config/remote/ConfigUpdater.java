/*
 * Receiver that applies values from a fetched RemoteConfig.
 */
package com.mi.appfinder.ui.config.remote;

public interface ConfigUpdater {
    void update(RemoteConfig remoteConfig);
}
