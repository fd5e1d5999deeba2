// Small replacement for WorkManager 2.9's prepared "delete progress" statement (not served at 2.7.1):
// Room's shared statement that removes a work's progress row.
package workmodel;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteProgressStatement extends SharedSQLiteStatement {
    public DeleteProgressStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE from WorkProgress where work_spec_id=?";
    }
}
