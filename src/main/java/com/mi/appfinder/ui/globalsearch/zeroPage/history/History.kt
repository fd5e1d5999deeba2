/*
 * Room row for one search-history entry: a nullable Int primary key, the keyword, and a Long time.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.history

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.mi.appfinder.common.annotation.KeepAll

@KeepAll
@Entity
data class History(
    @PrimaryKey @ColumnInfo val id: Int?,
    @ColumnInfo var keyword: String?,
    @ColumnInfo var time: Long?
)
