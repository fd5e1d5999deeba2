package com.mi.appfinder.ui.globalsearch.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The providers that hand the stored preferences and history to a migrating caller. */
@RunWith(RobolectricTestRunner.class)
public class MigrationProvidersTest {
    @Test
    public void preferencesAreHandedOutByKey() {
        Context context = RuntimeEnvironment.getApplication();
        context.createDeviceProtectedStorageContext().getSharedPreferences("brower_branch_pref", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_agreed", true).putInt("open_count", 3).commit();
        Uri uri = Uri.parse("content://com.mi.appfinder.migration.preference");

        try (Cursor all = context.getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(2, all.getCount());
        }
        try (Cursor one = context.getContentResolver().query(uri, null, "key", new String[] {"open_count", "missing"}, null)) {
            assertTrue(one.moveToFirst());
            assertEquals(1, one.getCount());
            assertEquals("java.lang.Integer", one.getString(0));
            assertEquals("open_count", one.getString(1));
            assertEquals("3", one.getString(2));
        }
    }

    @Test
    public void historyIsHandedOutWithLimit() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://com.mi.appfinder.migration.history");
        try (Cursor empty = context.getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(0, empty.getCount());
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("b1screen.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO history_info (keyword, time) VALUES ('maps', 1), ('camera', 2), ('clock', 3)");
        db.close();

        Uri limited = uri.buildUpon().appendQueryParameter("limit", "2").build();
        try (Cursor rows = context.getContentResolver().query(limited, new String[] {"keyword"}, null, null, "time DESC")) {
            assertEquals(2, rows.getCount());
            assertTrue(rows.moveToFirst());
            assertEquals("clock", rows.getString(0));
        }
    }
}
