package com.mi.appfinder.settings;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import app.settings.DeleteUpdateAdapter;
import app.settings.InsertAdapter;

/**
 * The settings table's DAO: its database, its insert adapter (a stored id replaces its row, id 0
 * gets a new one), its delete adapter, and clearing the table.
 */
public final class SettingsDao {
    public final RoomDatabase db;
    public final Object insertAdapter = new InsertAdapter(1);
    public final Object deleteUpdateAdapter = new DeleteUpdateAdapter(0);

    public SettingsDao(RoomDatabase db) {
        this.db = db;
    }

    /** Deletes every row of the settings table, in a write transaction. */
    public final void deleteAll() {
        DBUtil.performBlocking(this.db, false, true, connection -> {
            SQLiteStatement statement = connection.prepare("DELETE FROM settings");
            try {
                statement.step();
            } finally {
                statement.close();
            }
            return null;
        });
    }
}
