package io.branch.search.internal.debug;

import app.debug2.BranchDebugRegistry;

/**
 * The debug switches that the workflows set and read: the ones the local search reads too.
 */
public final class DebugHost {
    public static final BranchDebugRegistry INSTANCE = DebugLogs.flags;

    private DebugHost() {
    }
}
