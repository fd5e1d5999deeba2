package io.branch.search.internal.sqlite;

import androidx.room.RoomDatabase;

import kotlin.jvm.functions.Function1;

/**
 * Runs a block on a database, giving the default value when the block fails.
 */
public interface DatabaseExecutor {
    <T> T runOrDefault(T defaultValue, String method, Function1<? super RoomDatabase, ? extends T> block);
}
