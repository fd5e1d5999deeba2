package io.branch.search.internal;

import android.content.Context;

import io.branch.search.internal.sqlite.DatabaseExecutor;

/**
 * The SDK's database factory under the name LazyServiceProvider's default kind calls: the Room
 * database BranchSearchCore opens at start (through DiskFullGuard).
 */
public final class O_2 {
    public static DatabaseExecutor c(Context context) {
        return BranchSearchCore.createDatabase(context);
    }
}
