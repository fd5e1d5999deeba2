/*
 * Opens the history database under the name and version the provider gives, and leaves table
 * creation to the provider, both when the database is first created and on any version upgrade.
 */
package app.flags;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mi.appfinder.ui.globalsearch.migration.HistoryDataProvider;

/**
 * Opens the provider's history database, creating its table through the provider.
 */
public class HistoryDatabaseHelper extends SQLiteOpenHelper {
    private final HistoryDataProvider provider;

    public HistoryDatabaseHelper(HistoryDataProvider provider, Context context) {
        super(context, provider.getDatabaseName(), null, provider.getDatabaseVersion());
        this.provider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        provider.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is dropped here first, so existing rows stay unless createTable itself changes
        // them.
        provider.createTable(db);
    }
}
