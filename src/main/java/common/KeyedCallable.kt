/*
 * Turns each ai_answers row of one session into an AlteFenTableBean, in ascending index order.
 * invoke prepares the query on the connection it is given, binds the session id, steps through the
 * rows and decodes the JSON columns with Gson. The text helper maps SQL NULL to null, so each
 * optional column can be tested before it is parsed.
 */
package common

import android.net.Uri
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.altefen.AlteFenDao
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.mi.ai.search.business.answers.bean.AiAnswerSource
import com.mi.ai.search.business.answers.bean.AlteFenResult
import com.mi.ai.search.business.answers.bean.AlteFenTableBean
import com.mi.ai.search.business.answers.bean.FileInfo
import com.mi.ai.search.business.answers.bean.PickFileBean
import com.mi.ai.search.business.answers.database.UriDeserializer
import model.FileType

/**
 * Reads every stored answer of one AI answer session (all its indexes) on the connection it is
 * run with, in the row form the dialogue table's index-1 query uses.
 */
class KeyedCallable(val dao: AlteFenDao, val sessionId: String) : Function1<Any?, Any?> {
    override fun invoke(connection: Any?): Any? {
        // The argument must be an SQLiteConnection; any other object throws ClassCastException
        // before a query runs.
        val stmt = (connection as SQLiteConnection).prepare("SELECT * FROM ai_answers where sessionId = ? ORDER BY `index`")
        try {
            stmt.bindText(1, sessionId)
            val result = ArrayList<AlteFenTableBean>()
            while (stmt.step()) {
                val fileList = text(stmt, "fileList")
                val fileType = text(stmt, "fileType")
                // Files are null only when both fileList and fileType are NULL. A row with a type
                // but no list gets an empty list, because Gson returns null for null input. A
                // fileType that names no FileType constant makes valueOf throw.
                val files = if (fileList == null && fileType == null) null else PickFileBean(
                    GsonBuilder().registerTypeAdapter(Uri::class.java, UriDeserializer()).create()
                        .fromJson<ArrayList<FileInfo>>(fileList, object : TypeToken<ArrayList<FileInfo>>() {}.type) ?: ArrayList(),
                    if (fileType == null) null else FileType.valueOf(fileType)
                )
                val related = text(stmt, "related_questions")
                // like, notLike and isReported are stored as integers, and any nonzero value reads
                // as true: 1 gives true, 0 gives false. id and index are read as longs and
                // narrowed to Int.
                result.add(AlteFenTableBean(
                    stmt.getLong(getColumnIndexOrThrow(stmt, "id")).toInt(),
                    text(stmt, "question"),
                    files,
                    Gson().fromJson(text(stmt, "result"), AlteFenResult::class.java),
                    if (related == null) null else Gson().fromJson<List<String>>(related, object : TypeToken<List<String>>() {}.type),
                    text(stmt, "additionalQuestion"),
                    stmt.getLong(getColumnIndexOrThrow(stmt, "like")) != 0L,
                    stmt.getLong(getColumnIndexOrThrow(stmt, "notLike")) != 0L,
                    Gson().fromJson(text(stmt, "source"), AiAnswerSource::class.java),
                    stmt.getLong(getColumnIndexOrThrow(stmt, "isReported")) != 0L,
                    stmt.getLong(getColumnIndexOrThrow(stmt, "startReadTime")),
                    text(stmt, "sessionId"),
                    stmt.getLong(getColumnIndexOrThrow(stmt, "index")).toInt(),
                    stmt.getLong(getColumnIndexOrThrow(stmt, "time"))
                ))
            }
            return result
        } finally {
            // The statement is closed here even when a column lookup or JSON parse throws in the
            // middle of the loop.
            stmt.close()
        }
    }

    /**
     * A column missing from the result set throws. isNull is checked first so that a NULL cell
     * comes back as Kotlin null.
     */
    private fun text(stmt: SQLiteStatement, column: String): String? {
        val index = getColumnIndexOrThrow(stmt, column)
        return if (stmt.isNull(index)) null else stmt.getText(index)
    }
}
