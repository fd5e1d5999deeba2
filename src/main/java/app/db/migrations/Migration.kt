/*
 * Describes a schema step from startVersion to endVersion. The connection-based migrate hands a
 * SupportSQLiteConnection's database to the abstract migrate(db). Any other connection type throws
 * unless a subclass overrides it.
 */
package app.db.migrations

import androidx.room.driver.SupportSQLiteConnection
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase

public abstract class Migration public constructor(
    @JvmField public val startVersion: Int,
    @JvmField public val endVersion: Int,
) {
    public open fun migrate(connection: SQLiteConnection) {
        if (connection is SupportSQLiteConnection) {
            migrate(connection.db)
            return
        }
        throw NotImplementedError(
            "Migration functionality with a provided SQLiteDriver requires overriding " +
                "the migrate(SQLiteConnection) function.",
        )
    }

    public abstract fun migrate(db: SupportSQLiteDatabase)
}
