package io.branch.search.internal.sqlite;

import android.content.Context;

import androidx.room.RoomDatabase;

public interface DatabaseFactory {
    RoomDatabase createDatabase(Context context);

    String getDatabaseName();
}
