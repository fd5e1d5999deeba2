/*
 * Runs one history_info statement for a keyword on the connection passed to invoke. Variant 11
 * deletes every row with that keyword and returns null; any other variant reads the first matching
 * row into a History. Each statement is closed in a finally block, even when a step throws.
 */
package tasks;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.mi.appfinder.ui.globalsearch.zeroPage.history.History;

import kotlin.jvm.functions.Function1;

/**
 * One history_info statement keyed by a keyword, run on the connection it is given: variant 11
 * deletes the keyword's rows, variant 12 reads its row (null when there is none).
 */
public final class KeyedCallable implements Function1 {
    public final String keyword;
    public final int variant;

    public KeyedCallable(String keyword, int variant) {
        this.keyword = keyword;
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection connection = (SQLiteConnection) obj;
        if (this.variant == 11) {
            SQLiteStatement statement = connection.prepare("DELETE FROM history_info WHERE keyword = ?");
            try {
                statement.bindText(1, this.keyword);
                statement.step();
                return null;
            } finally {
                statement.close();
            }
        }
        SQLiteStatement statement = connection.prepare("SELECT * FROM history_info WHERE keyword = ? LIMIT 1");
        try {
            statement.bindText(1, this.keyword);
            // step returns false when no row matches, so an unknown keyword yields null rather
            // than a History.
            if (!statement.step()) {
                return null;
            }
            // Column indexes are looked up by name, so the column order of SELECT * does not
            // matter; a missing column throws.
            int id = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "_id");
            int keywordIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "keyword");
            int time = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "time");
            // A NULL column becomes a null field, and _id is read as a long and narrowed to int.
            return new History(
                    statement.isNull(id) ? null : (int) statement.getLong(id),
                    statement.isNull(keywordIndex) ? null : statement.getText(keywordIndex),
                    statement.isNull(time) ? null : statement.getLong(time));
        } finally {
            statement.close();
        }
    }
}
