package io.branch.search.internal.offlinemode;

/**
 * Told when the device enters or leaves the idle state.
 */
public interface IdleStateListener {
    void onIdleEntered();

    void onIdleExited();
}
