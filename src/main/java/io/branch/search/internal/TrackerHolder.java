/*
 * Holds one shared collector bound to the application scope; refresh asks it to start collecting.
 */
package io.branch.search.internal;

import io.branch.search.internal.util.BranchScopes;

public final class TrackerHolder {

    public static final TrackerHolder INSTANCE = new TrackerHolder();
    public static final ChannelCollector tracker = new ChannelCollector(BranchScopes.getAppScope());

    public static final void refresh() {
        tracker.startCollecting();
    }
}
