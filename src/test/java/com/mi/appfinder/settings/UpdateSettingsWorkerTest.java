/*
 * Runs the settings worker through WorkManager against a fake device settings provider and reads
 * back the titles stored in the settings table. The test registers the provider, opens the startup
 * provider so the app's start runs, and waits for the settings database to exist. It then runs the
 * worker twice under one unique work name and checks the stored titles after each run. runUpdate
 * polls the work's state while idling the main looper, and storedTitles reads the table straight
 * through the database's open helper.
 */
package com.mi.appfinder.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.settings.SettingDbManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * UpdateSettingsWorker, run by WorkManager (started by the manifest's startup provider, as at a
 * device's process start), stores the device's searchable settings in the settings database that
 * the app start builds; a second run rebuilds them without duplicates.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateSettingsWorkerTest {

    /** The device's settings search provider (content://com.miui.settings/fullSearch). */
    public static class DeviceSettings extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, so the resolver can route queries to it.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, so the six values of each
            // row line up by position with the six columns the caller asks for; a projection of
            // another length makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The intent column names the row's Intent in the cursor's extras.
            cursor.addRow(new Object[] {"com.android.settings", "Wi-Fi", "Network/Wi-Fi", "", "wifi", ""});
            cursor.addRow(new Object[] {"com.android.settings", "Bluetooth", "Devices/Bluetooth", "", "bt", ""});
            // The keys "wifi" and "bt" are the fifth values of the two rows, which is how each row
            // finds its Intent.
            Bundle intents = new Bundle();
            intents.putParcelable("wifi", new Intent("android.settings.WIFI_SETTINGS"));
            intents.putParcelable("bt", new Intent("android.settings.BLUETOOTH_SETTINGS"));
            cursor.setExtras(intents);
            return cursor;
        }
        /**
         * Writes are ignored: insert gives no uri, and delete and update report zero rows changed.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Returns the last state seen, which can still be unfinished if the 1000 polls of roughly 10
     * ms each run out first.
     */
    private static WorkInfo.State runUpdate(WorkManager workManager) throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(UpdateSettingsWorker.class);
        workManager.beginUniqueWork("update_settings_worker", ExistingWorkPolicy.KEEP, request).enqueue();
        WorkInfo.State state = null;
        // The state starts as null, so the first pass always runs.
        for (int i = 0; i < 1000 && (state == null || !state.isFinished()); i++) {
            // Idling the main looper runs WorkManager's main-thread callbacks between polls.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            state = workManager.getWorkInfoById(request.getId()).get().getState();
        }
        return state;
    }

    private static List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        // There is no ORDER BY, so the assertions expect the rows in the order the provider
        // returned them.
        try (Cursor c = SettingDbManager.database.getOpenHelper().getReadableDatabase().query("SELECT title FROM settings")) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    @Test
    public void workerStoresDeviceSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceSettings.class, "com.miui.settings");
        // Creating and closing a client for the startup provider makes the provider start, which
        // runs the app's start the way a process start would.
        app.getContentResolver().acquireContentProviderClient("com.mi.appfinder.androidx-startup").close();
        // Waits up to 500 sleeps of 10 ms for the app start to set the static database, and stops
        // as soon as the field is set.
        for (int i = 0; i < 500 && SettingDbManager.database == null; i++) Thread.sleep(10);
        WorkManager workManager = WorkManager.getInstance(app);

        assertEquals(WorkInfo.State.SUCCEEDED, runUpdate(workManager));
        assertEquals(Arrays.asList("Wi-Fi", "Bluetooth"), storedTitles());
        // The second run must leave the same two titles, not four.
        assertEquals(WorkInfo.State.SUCCEEDED, runUpdate(workManager));
        assertEquals(Arrays.asList("Wi-Fi", "Bluetooth"), storedTitles());
    }
}
