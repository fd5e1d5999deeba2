package io.branch.search.internal.debug;

import app.debug2.BranchDebugRegistry;

public abstract class DebugLogs
{
    /**
     * The process's debug flags: a single shared registry, created once when the class loads and
     * used by every caller.
     */
    public static final BranchDebugRegistry flags = new BranchDebugRegistry();
}
