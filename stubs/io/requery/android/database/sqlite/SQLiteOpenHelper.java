/*
 * The factory argument is dropped and the platform helper gets null, so cursors come from the
 * platform's default factory, not any requery cursor factory passed in.
 */
package io.requery.android.database.sqlite;

import android.content.Context;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stand-in for requery's SQLiteOpenHelper (see {@link SQLiteDatabase}): a platform open helper
 * underneath, whose callbacks and databases are handed back as this package's SQLiteDatabase.
 */
public abstract class SQLiteOpenHelper {
    private final Map<android.database.sqlite.SQLiteDatabase, SQLiteDatabase> wrappers = new IdentityHashMap<>();
    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name, Object factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onConfigure(wrap(db));
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        SQLiteDatabase wrapper = wrappers.get(db);
        if (wrapper == null) {
            wrapper = new SQLiteDatabase(db);
            wrappers.put(db, wrapper);
        }
        return wrapper;
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getReadableDatabase() {
        return wrap(helper.getReadableDatabase());
    }

    public SQLiteDatabase getWritableDatabase() {
        return wrap(helper.getWritableDatabase());
    }

    public void close() {
        helper.close();
    }
}
