/*
 * Tracker for branch_privacy_dialog with source fixed at 1; trackClick queues a click report on
 * ThreadPools.serialExecutor.
 */
package app.tracking;

import app.thread2.ThreadPools;

public final class PrivacyDialogTracker extends TrackerBase {
    public final int source = 1;

    public PrivacyDialogTracker() {
        super("branch_privacy_dialog");
    }

    public final void trackClick(int result) {
        ThreadPools.serialExecutor.execute(new PrivacyDialogTask(this, result, 1));
    }
}
