/*
 * Room insert adapter for settings and history rows, where kind picks the INSERT statement and how
 * an entity is bound to its placeholders in the listed column order. The two settings kinds bind
 * identically and differ only in their conflict rule.
 */
package app.settings;

import com.mi.appfinder.settings.bean.SettingsBean;
import com.mi.appfinder.ui.globalsearch.zeroPage.history.History;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

public final class InsertAdapter extends EntityInsertAdapter {
    // 0 settings (abort on conflict), 1 settings (replace), else history
    public final int kind;

    public InsertAdapter(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    protected final String createQuery() {
        switch (this.kind) {
            case 0:
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new id; an id of 7
                // is stored as 7 and fails with a constraint error if that id already exists.
                return "INSERT OR ABORT INTO `settings` (`id`,`title`,`path`,`resource`,`intent`) VALUES (nullif(?, 0),?,?,?,?)";
            case 1:
                // OR REPLACE removes an existing row with the same id before inserting, so
                // re-inserting id 7 overwrites that row instead of failing.
                return "INSERT OR REPLACE INTO `settings` (`id`,`title`,`path`,`resource`,`intent`) VALUES (nullif(?, 0),?,?,?,?)";
            default:
                // The history insert passes _id through as given, with no nullif, so an id of 0 is
                // stored as 0.
                return "INSERT OR ABORT INTO `history_info` (`_id`,`keyword`,`time`) VALUES (?,?,?)";
        }
    }

    @Override
    protected final void bind(SQLiteStatement statement, Object obj) {
        switch (this.kind) {
            case 0:
                SettingsBean settingsBean = (SettingsBean) obj;
                statement.bindLong(1, settingsBean.id);
                // A null field is bound as NULL, and an explicit NULL is stored as NULL, because a
                // column's DEFAULT applies only when that column is omitted from the insert.
                if (settingsBean.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, settingsBean.title);
                }
                if (settingsBean.path == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, settingsBean.path);
                }
                if (settingsBean.resource == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, settingsBean.resource);
                }
                if (settingsBean.intent == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, settingsBean.intent);
                }
                break;
            case 1:
                SettingsBean settingsBean2 = (SettingsBean) obj;
                statement.bindLong(1, settingsBean2.id);
                if (settingsBean2.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, settingsBean2.title);
                }
                if (settingsBean2.path == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, settingsBean2.path);
                }
                if (settingsBean2.resource == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, settingsBean2.resource);
                }
                if (settingsBean2.intent == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, settingsBean2.intent);
                }
                break;
            default:
                History history = (History) obj;
                // A null id lets the INTEGER PRIMARY KEY AUTOINCREMENT column pick the next id,
                // while a given id that already exists aborts the insert.
                if (history.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, history.getId().intValue());
                }
                if (history.getKeyword() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, history.getKeyword());
                }
                if (history.getTime() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, history.getTime().longValue());
                }
                break;
        }
    }
}
