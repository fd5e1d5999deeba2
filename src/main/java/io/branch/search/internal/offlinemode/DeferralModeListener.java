package io.branch.search.internal.offlinemode;

/**
 * Told when the deferral mode of the library's workers changes.
 */
public interface DeferralModeListener {
    void onDeferralModeChanged(DeferralMode mode);
}
