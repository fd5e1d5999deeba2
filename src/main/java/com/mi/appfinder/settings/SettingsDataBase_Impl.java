/*
 * Builds change tracking and the open helper over the database's single settings table, and clears
 * that table on request.
 */
package com.mi.appfinder.settings;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;

import app.settings.RoomOpenHelper;

import java.util.HashMap;

/**
 * The settings database as Room builds it by name: settings, opened through RoomOpenHelper.
 */
public final class SettingsDataBase_Impl extends SettingsDataBase {
    @Override
    public final InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "settings");
    }

    @Override
    public final RoomOpenDelegate createOpenDelegate() {
        return new RoomOpenHelper(this);
    }

    @Override
    public final void clearAllTables() {
        // false means no foreign keys are handled while the settings table is wiped.
        performClear(false, "settings");
    }
}
