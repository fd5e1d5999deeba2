/*
 * Room delete-or-update adapter whose SQL and parameter binding both switch on kind, so the two
 * methods must stay in step. A settings row is deleted by its id, or a history row is rewritten in
 * full.
 */
package app.settings;

import com.mi.appfinder.settings.bean.SettingsBean;
import com.mi.appfinder.ui.globalsearch.zeroPage.history.History;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;

public final class DeleteUpdateAdapter extends EntityDeleteOrUpdateAdapter {
    // 0 deletes a settings row, else updates a history row
    public final int kind;

    public DeleteUpdateAdapter(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    protected final String createQuery() {
        switch (this.kind) {
            case 0:
                return "DELETE FROM `settings` WHERE `id` = ?";
            default:
                // OR ABORT makes any constraint conflict abort the statement instead of resolving
                // it.
                return "UPDATE OR ABORT `history_info` SET `_id` = ?,`keyword` = ?,`time` = ? WHERE `_id` = ?";
        }
    }

    @Override
    protected final void bind(SQLiteStatement statement, Object obj) {
        switch (this.kind) {
            case 0:
                // Only the id is needed to delete.
                statement.bindLong(1, ((SettingsBean) obj).id);
                return;
            default:
                History history = (History) obj;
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
                // The id is bound again as the WHERE key, so the row keeps its id; a null id makes
                // the condition `_id = NULL`, which matches no row.
                if (history.getId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, history.getId().intValue());
                }
                break;
        }
    }
}
