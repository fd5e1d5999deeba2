/*
 * Callback pair that marks when offline mode starts and when it stops.
 */
package io.branch.search.internal.offlinemode;

public interface OfflineCallbacks {
    void onOfflineStart();
    void onOfflineStop();
}
