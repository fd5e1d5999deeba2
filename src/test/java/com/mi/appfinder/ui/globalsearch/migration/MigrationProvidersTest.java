package com.mi.appfinder.ui.globalsearch.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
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
}
