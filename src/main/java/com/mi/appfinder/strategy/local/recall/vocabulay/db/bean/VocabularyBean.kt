/*
 * Room entity for the vocabulary table: each row maps an origin word and type pair, which is the
 * composite key with both columns indexed, to a priority and an optional rewritten word.
 */
package com.mi.appfinder.strategy.local.recall.vocabulay.db.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import com.mi.appfinder.common.annotation.KeepAll

@Entity(tableName = "vocabulary", primaryKeys = ["ow", "t"], indices = [Index("ow"), Index("t")])
@KeepAll
class VocabularyBean {
    @ColumnInfo(name = "ow", defaultValue = "")
    var originWord: String = ""
    @ColumnInfo(name = "t", defaultValue = "")
    var type: String = ""
    @ColumnInfo(defaultValue = "0")
    var priority: Int = 0
    @ColumnInfo(name = "rw", defaultValue = "")
    var rewrittenWord: String? = null
}
