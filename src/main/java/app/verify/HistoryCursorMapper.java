/*
 * Holds the search-history content URI and turns the cursor's current row into a History from its
 * _id, keyword and time columns.
 */
package app.verify;

import android.database.Cursor;
import android.net.Uri;

import com.mi.appfinder.ui.globalsearch.zeroPage.history.History;

public abstract class HistoryCursorMapper {
    public static final Uri HISTORY_URI = Uri.parse("content://com.mi.globalminusscreen.search.history");

    public static History fromCursor(Cursor cursor) {
        return new History(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("keyword")), cursor.getLong(cursor.getColumnIndex("time")));
    }
}
