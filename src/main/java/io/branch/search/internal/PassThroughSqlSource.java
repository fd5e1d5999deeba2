package io.branch.search.internal;

public class PassThroughSqlSource implements io.branch.search.internal.sqlite.DatabaseExecutor {
    public final BranchSearchCore core;

    public PassThroughSqlSource(BranchSearchCore branchSearchCore) {
        this.core = branchSearchCore;
    }

    /**
     * Never runs the block. Every call returns the given default value.
     */
    @Override
    public Object runOrDefault(Object defaultValue, String str, tc.l_2 block) {
        return defaultValue;
    }
}
