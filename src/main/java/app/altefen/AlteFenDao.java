package app.altefen;

import androidx.room.RoomDatabase;

/**
 * The ai_answers DAO of the AI answers database.
 */
public final class AlteFenDao {
    public final RoomDatabase database;
    /** The ai_answers row writer (an AlteFenInsertionAdapter). */
    public Object insertionAdapter;

    public AlteFenDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new AlteFenInsertionAdapter(this);
    }
}
