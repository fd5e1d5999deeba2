package io.requery.android.database.sqlite;

/**
 * Stand-in for requery's SQLiteGlobal (see {@link SQLiteDatabase}): the low-RAM flag is kept here;
 * the platform sizes its own SQLite caches.
 */
public final class SQLiteGlobal {
    private static volatile boolean lowRamDevice;

    private SQLiteGlobal() {
    }

    public static void setLowRamDevice(boolean value) {
        lowRamDevice = value;
    }
}
