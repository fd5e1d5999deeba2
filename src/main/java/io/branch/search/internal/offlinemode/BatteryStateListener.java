package io.branch.search.internal.offlinemode;

/**
 * Told when the device is plugged into or unplugged from AC power.
 */
public interface BatteryStateListener {
    void onBatteryConnected();

    void onBatteryDisconnected();
}
