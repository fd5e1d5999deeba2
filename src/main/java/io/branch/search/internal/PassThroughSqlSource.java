/*
 * DatabaseExecutor whose runOrDefault never runs the block and always returns the supplied
 * default, so every query made through it yields its fallback value.
 */
package io.branch.search.internal;

public class PassThroughSqlSource implements io.branch.search.internal.sqlite.DatabaseExecutor {
    public final BranchSearchCore core;

    public PassThroughSqlSource(BranchSearchCore branchSearchCore) {
        this.core = branchSearchCore;
    }

    @Override
    public <T> T runOrDefault(T defaultValue, String str, kotlin.jvm.functions.Function1<? super androidx.room.RoomDatabase, ? extends T> block) {
        return defaultValue;
    }
}
