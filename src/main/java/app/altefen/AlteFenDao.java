package app.altefen;

import androidx.room.RoomDatabase;

/**
 * The ai_answers DAO of the AI answers database.
 */
public final class AlteFenDao {
    public final RoomDatabase database;

    public AlteFenDao(RoomDatabase database) {
        this.database = database;
    }
}
