/*
 * Queries the two migration content providers through the application's resolver. The preference
 * test first toggles a switch through the real settings screen so the store holds a value. It then
 * reads all rows and a selection by key, where each row carries the value's type name, the key and
 * the value as strings. The history test reads the empty table, inserts three rows straight into
 * the app's database file, and reads them back with a limit query parameter and a descending time
 * order.
 */
package com.mi.appfinder.ui.globalsearch.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.preference.PreferenceFragmentCompat;

import app.search.config2.SearchPrefs;
import com.mi.appfinder.ui.globalsearch.settings.OtherSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The providers that hand the stored preferences and history to a migrating caller. */
@RunWith(RobolectricTestRunner.class)
public class MigrationProvidersTest {
    @Test
    public void preferencesAreHandedOutByKey() {
        Context context = RuntimeEnvironment.getApplication();
        SearchPrefs.prefs = null; // the store of this test's application (the app's statics outlive a test)
        // The search content screen stores its app switch in the app's preference store.
        Intent intent = new Intent(context, OtherSettingsActivity.class).putExtra("other_settings_preference_key", "search_content");
        OtherSettingsActivity screen = Robolectric.buildActivity(OtherSettingsActivity.class, intent).setup().get();
        ((PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("home_app_switch").performClick();
        Uri uri = Uri.parse("content://com.mi.appfinder.migration.preference");

        try (Cursor all = context.getContentResolver().query(uri, null, null, null, null)) {
            // Without a selection every stored preference comes back, so at least one row is
            // required.
            assertTrue(all.getCount() > 0);
        }
        // With selection "key", the selection arguments name the keys wanted. The unknown
        // "missing" key yields no row, so two arguments give exactly one row.
        try (Cursor one = context.getContentResolver().query(uri, null, "key", new String[] {"app_is_open_or_not", "missing"}, null)) {
            assertTrue(one.moveToFirst());
            assertEquals(1, one.getCount());
            // Column order is the value's Java class name, then the key, then the value as a
            // string.
            assertEquals("java.lang.Boolean", one.getString(0));
            assertEquals("app_is_open_or_not", one.getString(1));
            assertEquals("false", one.getString(2));
        }
    }

    @Test
    public void historyIsHandedOutWithLimit() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://com.mi.appfinder.migration.history");
        // The table is empty before the insert. The database file must exist by the OPEN_READWRITE
        // open below, because that flag without CREATE_IF_NECESSARY does not create a missing
        // file.
        try (Cursor empty = context.getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(0, empty.getCount());
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("b1screen.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Times 1, 2 and 3 make clock the newest, so it comes first under time DESC.
        db.execSQL("INSERT INTO history_info (keyword, time) VALUES ('maps', 1), ('camera', 2), ('clock', 3)");
        db.close();

        // The limit rides as a URI query parameter: with three rows and limit 2, exactly two come
        // back, clock first.
        Uri limited = uri.buildUpon().appendQueryParameter("limit", "2").build();
        try (Cursor rows = context.getContentResolver().query(limited, new String[] {"keyword"}, null, null, "time DESC")) {
            assertEquals(2, rows.getCount());
            assertTrue(rows.moveToFirst());
            assertEquals("clock", rows.getString(0));
        }
    }
}
