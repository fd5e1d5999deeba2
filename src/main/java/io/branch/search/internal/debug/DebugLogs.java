package io.branch.search.internal.debug;

import api.result.e_2;

public abstract class DebugLogs
{
    /**
     * Single shared instance, created once when the class loads and used by every caller.
     */
    public static final e_2 logger = new na.a();
}
