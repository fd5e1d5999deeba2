package io.branch.search.internal.sqlite

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
internal abstract class InvalidLinksDao {

    /**
     * Inserts a single row; conflicting rows are ignored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    @Transaction
    abstract fun insert(invalidLinks: InvalidLinks)

    /**
     * Delete the oldest among the invalid links when there are more than [maxCount] rows in the DB.
     */
    @Query("DELETE FROM invalid_links where rowid NOT IN (SELECT rowid from invalid_links ORDER BY validation_timestamp DESC LIMIT :maxCount)")
    abstract fun trimTo(maxCount: Int)

    @Query("DELETE FROM invalid_links")
    abstract fun deleteAll()

    /**
     * Removes only rows for this link validated strictly before the given time; equal timestamps
     * stay.
     */
    @Query("DELETE FROM invalid_links where linking = :linking AND validation_timestamp < :validationTimestamp")
    abstract fun deleteBefore(linking: String, validationTimestamp : Long)

    @Query("SELECT * FROM invalid_links")
    abstract fun getAll(): List<InvalidLinks>

    fun insertAll(invalidLinksList: List<InvalidLinks>) {
        for (invalidLink in invalidLinksList) {
            insert(invalidLink)
        }
        // Trimming after all inserts keeps the 20 newest by validation_timestamp; with 25 rows,
        // the 5 oldest go.
        trimTo(MAX_NUMBER)
    }

    fun createObserver(provider: SyncObservableProviderFactory): TableWriter {
        // The provider re-reads the whole table each time invalid_links is invalidated.
        return provider.createProvider("invalid_links") { getAll() }
    }

    companion object {
        // Number of rows kept after trimming
        internal const val MAX_NUMBER = 20
    }

}
