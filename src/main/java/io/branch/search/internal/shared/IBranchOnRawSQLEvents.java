package io.branch.search.internal.shared;

/**
 * Told when a bundle update of the raw SQLite databases starts and when it ends.
 */
public interface IBranchOnRawSQLEvents {

    void onBundleUpdateInit();

    /**
     * @param success whether the update applied
     * @param lastUpdateTimeMillis the time to live of the received bundle
     */
    void onBundleUpdateComplete(boolean success, long lastUpdateTimeMillis) throws InterruptedException;
}
