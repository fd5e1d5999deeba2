/*
 * Database action that runs one of four queries on the SQLiteConnection passed to invoke, with
 * text and number as its two parameters. The queries are a ranked title search over settings, a
 * click-count lookup delegated to the intent-item DAO, and an existence check and a delete on
 * ai_answers keyed by session and index. Every prepared statement is closed in a finally block, so
 * a failure while binding or stepping still releases it.
 */
package app.settings;

import app.search.util.CommonUtils;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.mi.appfinder.settings.bean.SettingsBean;
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.IntentItemDao_Impl;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class DbQueryAction implements Function1 {
    // Selects the query: 0 settings search, 1 intent click count, 2 answer exists, else answer delete
    public final int kind;
    public final String text;
    public final int number;

    /**
     * Arguments come as text, then number, then kind, unlike the field order.
     */
    public DbQueryAction(String str, int i, int kind) {
        this.kind = kind;
        this.text = str;
        this.number = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                int limit = this.number;
                SQLiteConnection connection = (SQLiteConnection) obj;
                String search = this.text;
                // Matches titles containing the text anywhere, puts titles that start with it
                // first, and keeps at most number rows from offset 0. Example: for "wi", "Wi-Fi"
                // ranks 0 and "Show wifi" ranks 1, since SQLite LIKE ignores ASCII case.
                StringBuilder sb2 = new StringBuilder("SELECT * FROM settings WHERE title LIKE '%' || ? || '%'");
                sb2.append(" ORDER BY CASE WHEN title LIKE ? || '%' THEN 0 ELSE 1 END");
                sb2.append(" limit 0, ?");
                SQLiteStatement statement = connection.prepare(sb2.toString());
                try {
                    // A null search binds NULL, which makes both patterns NULL, so no title
                    // matches and the list comes back empty.
                    if (search == null) {
                        statement.bindNull(1);
                    } else {
                        statement.bindText(1, search);
                    }
                    if (search == null) {
                        statement.bindNull(2);
                    } else {
                        statement.bindText(2, search);
                    }
                    statement.bindLong(3, limit);
                    // Column positions are looked up once, by name, before the row loop.
                    int idIndex = CommonUtils.getColumnIndexOrThrow(statement, "id");
                    int titleIndex = CommonUtils.getColumnIndexOrThrow(statement, "title");
                    int pathIndex = CommonUtils.getColumnIndexOrThrow(statement, "path");
                    int resourceIndex = CommonUtils.getColumnIndexOrThrow(statement, "resource");
                    int intentIndex = CommonUtils.getColumnIndexOrThrow(statement, "intent");
                    ArrayList arrayList = new ArrayList();
                    while (statement.step()) {
                        String title = statement.isNull(titleIndex) ? null : statement.getText(titleIndex);
                        String path = statement.isNull(pathIndex) ? null : statement.getText(pathIndex);
                        String resource = statement.isNull(resourceIndex) ? null : statement.getText(resourceIndex);
                        String intent = statement.isNull(intentIndex) ? null : statement.getText(intentIndex);
                        SettingsBean settingsBean = new SettingsBean(title, path, resource, intent);
                        // id is not passed to the constructor; it is set afterwards and narrowed
                        // from long to int.
                        settingsBean.id = (int) statement.getLong(idIndex);
                        arrayList.add(settingsBean);
                    }
                    return arrayList;
                } finally {
                    statement.close();
                }
            case 1:
                int count = this.number;
                SQLiteConnection connection2 = (SQLiteConnection) obj;
                String source = this.text;
                // Source and count are forwarded unchanged, with the connection last.
                return IntentItemDao_Impl.queryClickCountBySourceTx(source, count, connection2);
            case 2:
                int index = this.number;
                SQLiteConnection connection3 = (SQLiteConnection) obj;
                String sessionId = this.text;
                // `index` is quoted because INDEX is an SQL keyword.
                SQLiteStatement statement3 = connection3.prepare("SELECT COUNT(*) FROM ai_answers where sessionId = ? AND `index` = ?");
                try {
                    boolean z = false;
                    statement3.bindText(1, sessionId);
                    statement3.bindLong(2, index);
                    // COUNT(*) yields one row, and any nonzero count gives true; if no row comes
                    // back, the result stays false.
                    if (statement3.step()) {
                        if (((int) statement3.getLong(0)) != 0) {
                            z = true;
                        }
                    }
                    return Boolean.valueOf(z);
                } finally {
                    statement3.close();
                }
            default:
                int index2 = this.number;
                SQLiteConnection connection4 = (SQLiteConnection) obj;
                String sessionId2 = this.text;
                SQLiteStatement statement4 = connection4.prepare("DELETE FROM ai_answers where sessionId = ? AND `index` = ?");
                try {
                    statement4.bindText(1, sessionId2);
                    statement4.bindLong(2, index2);
                    // One step executes the delete, and null is returned however many rows were
                    // removed, including none.
                    statement4.step();
                    return null;
                } finally {
                    statement4.close();
                }
        }
    }
}
