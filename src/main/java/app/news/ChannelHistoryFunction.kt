/*
 * Implements one Function1 whose behaviour is fixed by the kind passed at construction. With kind
 * 0 the argument is a Channel, and the result says whether its name or id is null or empty. With
 * any other kind the argument is an open SQLiteConnection, and the result is a list of the ten
 * newest history_info rows as History objects. Each branch casts its argument without checking, so
 * the caller must pass the type that matches the kind. The result is typed Any?, so callers cast
 * it back: ChannelsQueryCallback casts it to Boolean for removeIf.
 */
package app.news

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Channel
import com.mi.appfinder.ui.globalsearch.zeroPage.history.History
import logging.Logger

/**
 * 多用途函数对象，按 kind 选择行为
 *
 * 功能说明：
 * - kind 为 0：判断频道是否应被移除（name 或 id 为空时返回 true）
 * - 其他：查询最近 10 条搜索历史，将 SQLite 行映射为 History 对象
 *
 * 数据转换：
 * - _id: Long? -> Int?
 * - keyword: String?
 * - time: Long?
 *
 */
class ChannelHistoryFunction(val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        return when (kind) {
            0 -> {
                val channel = p0 as Channel
                // Null and empty count the same for both fields. The name is logged even when it
                // is the missing value, so the log line can end in "null".
                if (channel.name.isNullOrEmpty() || channel.id.isNullOrEmpty()) {
                    Logger.debug("NewsChannelManager", "remove channel: " + channel.name)
                    true
                } else {
                    false
                }
            }

            else -> {
                val _connection = p0 as SQLiteConnection
                // Newest rows come first. Under DESC, SQLite sorts NULL time values last, so rows
                // without a time come after all timed rows.
                val _sql = "SELECT * FROM history_info ORDER BY time DESC LIMIT ?"
                val _stmt = _connection.prepare(_sql)
                try {
                    var _argIndex = 1
                    // The single placeholder is bound to 10, so at most ten rows are read. A
                    // smaller or empty table gives a shorter or empty list, never null.
                    _stmt.bindLong(_argIndex, 10.toLong())
                    val _stmtIdIndex = getColumnIndexOrThrow(_stmt, "_id")
                    val _stmtKeywordIndex = getColumnIndexOrThrow(_stmt, "keyword")
                    val _stmtTimeIndex = getColumnIndexOrThrow(_stmt, "time")
                    val _result = ArrayList<History>()
                    while (_stmt.step()) {
                        val _item: History
                        val _tmpId: Int?
                        if (_stmt.isNull(_stmtIdIndex)) {
                            _tmpId = null
                        } else {
                            // toInt keeps only the low 32 bits, so an _id above Int.MAX_VALUE
                            // would wrap to a different number.
                            _tmpId = _stmt.getLong(_stmtIdIndex).toInt()
                        }
                        val _tmpKeyword: String?
                        if (_stmt.isNull(_stmtKeywordIndex)) {
                            _tmpKeyword = null
                        } else {
                            _tmpKeyword = _stmt.getText(_stmtKeywordIndex)
                        }
                        val _tmpTime: Long?
                        if (_stmt.isNull(_stmtTimeIndex)) {
                            _tmpTime = null
                        } else {
                            _tmpTime = _stmt.getLong(_stmtTimeIndex)
                        }
                        _item = History(_tmpId, _tmpKeyword, _tmpTime)
                        _result.add(_item)
                    }
                    _result
                } finally {
                    // Runs whether the mapping finishes or throws, so the prepared statement is
                    // closed on every path.
                    _stmt.close()
                }
            }
        }
    }
}
