package io.branch.search.internal.offlinemode;

/**
 * Told when the screen turns off and when state monitoring is disabled.
 */
public interface DeviceStateListener {
    void onScreenOff();

    void onMonitoringDisabled();
}
