package com.mi.appfinder.strategy.local.recall.vocabulay.db.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.mi.appfinder.common.annotation.KeepAll

@Entity
@KeepAll
class VocabularyBean {
    @ColumnInfo
    var originWord: String = ""
    @ColumnInfo
    var type: String = ""
    @ColumnInfo
    var priority: Int = 0
    /**
     * The only nullable column; the others default to an empty string or zero.
     */
    @ColumnInfo
    var rewrittenWord: String? = null
}
