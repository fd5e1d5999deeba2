/*
 * Maps one row of the invalid_links table, keyed by store id plus link, and writes its five
 * columns into ContentValues under the same names the Room column annotations use, so both write
 * paths share one column set.
 */
package io.branch.search.internal.sqlite

import android.content.ContentValues
import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "invalid_links", primaryKeys = ["app_store_id", "linking"])
internal class InvalidLinks(

    @ColumnInfo(name = "user_id") val userId: Long,
    @ColumnInfo(name = "app_store_id") val appStoreId : String,
    @ColumnInfo(name = "linking") val linking: String,
    @ColumnInfo(name = "validation_timestamp") val validationTimestamp: Long,
    @get:JvmName("shouldRetry")
    @ColumnInfo(name = "should_retry") val shouldRetry : Boolean = false

) : RowEntity {

    override fun getTable() = LocalTable.invalid_links

    override fun toContentValues(values: ContentValues) {
        values.put("user_id", userId)
        values.put("app_store_id", appStoreId)
        values.put("linking",linking)
        values.put("validation_timestamp",validationTimestamp)
        values.put("should_retry", shouldRetry)
    }

    /**
     * Equality ignores appStoreId, validationTimestamp and shouldRetry: two rows with the same
     * linking and userId are equal, and hashCode combines the same two fields so equal objects
     * hash alike.
     */
    override fun equals(other: Any?) : Boolean {
        return if (other is InvalidLinks) {
            other.linking == linking && other.userId == userId
        }
        else false
    }
    override fun hashCode(): Int = 31 * linking.hashCode() + userId.hashCode()
    override fun toString(): String {
        return "InvalidLinks{" +
                "userId=" + userId +
                ", app_store_id='" + appStoreId + '\'' +
                ", linking='" + linking + '\'' +
                ", validation_timestamp='" + validationTimestamp + "'" +
                ", should_retry='" + shouldRetry + "'}"
    }

}
