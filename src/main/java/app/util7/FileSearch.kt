/*
 * Searches the MediaStore external files table for paths that contain the query and end in one of
 * several extensions, then turns matches into ExtendsBean results whose file name has the matched
 * part highlighted. search builds the LIKE selection, walks the cursor up to limit results, and
 * keeps only mp3, mp4 and jpg rows, which map to audio, video or image content URIs and must still
 * exist on disk. highlightMatch supplies the styled name, and every result reuses the same two
 * span instances held by the object.
 */
package app.util7

import android.content.Context
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

import androidx.core.graphics.toColorInt

import com.mi.appfinder.common.utils.BoldTypefaceSpan
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean

import java.io.File
import java.util.Locale

import app.finder.startup.AppContext

object FileSearch {

    val highlightSpan = ForegroundColorSpan("#FFFFFF".toColorInt())
    /**
     * Built when the object is first used, so AppContext.context must be ready before FileSearch
     * is touched.
     */
    val boldSpan: BoldTypefaceSpan = BoldTypefaceSpan(
        AppContext.context)

    /**
     * Returns an empty list for queries of zero or one character and keeps whatever was collected
     * if the query fails; rows come in provider order since no sort order is passed.
     */
    fun search(context: Context, searchText: String, limit: Int): java.util.ArrayList<ExtendsBean> {
        val result = java.util.ArrayList<ExtendsBean>()

        // 空字符或单字符跳过
        if (searchText.length <= 1) {
            return result
        }

        // 要查询的列
        val projection = arrayOf(
            MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE
        )

        // 去掉单引号，避免破坏 SQL 语句
        val escaped = if (searchText.contains("'")) searchText.replace(
            "'",
            ""
        ) else searchText

        // Each OR term is path LIKE '%query%.ext', so "rep" matches /x/report.pdf but the query
        // must appear somewhere before the extension; the quote-stripped text is used only here,
        // while highlighting uses the original searchText.
        val selection = (MediaStore.Files.FileColumns.DATA
                + " LIKE '%" + escaped + "%.mp3' OR " + MediaStore.Files.FileColumns.DATA
                + " LIKE '%" + escaped + "%.json' OR " + MediaStore.Files.FileColumns.DATA
                + " LIKE '%" + escaped + "%.log' OR " + MediaStore.Files.FileColumns.DATA
                + " LIKE '%" + escaped + "%.apk' OR " + MediaStore.Files.FileColumns.DATA
                + " LIKE '%" + escaped + "%.mp4' OR " + MediaStore.Files.FileColumns.DATA
                + " LIKE '%" + escaped + "%.pdf' OR " + MediaStore.Files.FileColumns.DATA
                + " LIKE '%" + escaped + "%.txt' OR " + MediaStore.Files.FileColumns.DATA
                + " LIKE '%" + escaped + "%.jpg' OR " + MediaStore.Files.FileColumns.DATA
                + " LIKE '%" + escaped + "%.zip'")

        var cursor: Cursor? = null
        try {
            val contentResolver = context.contentResolver
            cursor = contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                projection,
                selection,
                null,
                null
            )

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // 检查是否已达到限制
                    if (result.size >= limit) {
                        break
                    }

                    // Column indexes follow the projection order: path, id, MIME type.
                    val dataPath = cursor.getString(0)
                    val fileId = cursor.getLong(1)
                    val mimeType= cursor.getString(2)
                    val uri: Uri?
                    val type = dataPath!!.lastIndexOf('.')
                    // The text after the last dot picks the content URI; every other extension
                    // gets null, so only mp3, mp4 and jpg rows can reach the result list.
                    uri = if (type > 0 && type < dataPath.length) {
                        when (dataPath.substring(type + 1)) {
                            "mp3" -> ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                fileId
                            )

                            "mp4" -> ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                fileId
                            )

                            "jpg" -> ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                fileId
                            )

                            else -> {
                                null
                            }
                        }
                    } else {
                        null
                    }



                    if (uri != null) {
                        val item = File(dataPath)
                        // A MediaStore row whose file no longer exists on disk is skipped.
                        if (!item.exists() || TextUtils.isEmpty(item.name)) {
                            continue
                        }
                        if (item.name.contains(".")) {
                            val highlighted = highlightMatch(
                                item.name,
                                searchText
                            )
                            // The bean gets an empty first argument, the styled name, full path,
                            // the case-insensitive index of the original query in the name, the
                            // content URI and the MIME type; e.g. query "it's" matches its.mp3
                            // through the stripped "its" but gives index -1 and an unstyled name.
                            if (!TextUtils.isEmpty(highlighted)) {
                                // 高亮显示匹配的文本
                                result.add(
                                    ExtendsBean(
                                        "",
                                        highlighted,
                                        item.path,
                                        item.name.lowercase(
                                            Locale.getDefault()
                                        ).indexOf(
                                            searchText.lowercase(
                                                Locale.getDefault()
                                            )
                                        ),
                                        uri,
                                        mimeType
                                    )
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are printed and swallowed, so the caller still gets the results gathered
            // before the failure.
            e.printStackTrace()
        } finally {
            // Closing in finally releases the cursor after a break, a normal end or an exception.
            try {
                cursor?.close()
            } catch (ex: Exception) {

            }
        }

        return result
    }

    /**
     * Styles the first case-insensitive occurrence of keyword, e.g. "rep" in Report.pdf spans 0 to
     * 3; an absent keyword or a setSpan failure returns the plain string instead.
     */
    fun highlightMatch(text: String, keyword: String): CharSequence {

        // 统一转为小写后再匹配
        val lowerText = text.lowercase(Locale.getDefault())
        val lowerKeyword = keyword.lowercase(Locale.getDefault())

        // 创建SpannableString对象
        val spannable = SpannableString(text.toString())

        // 查找关键词位置
        val startIndex = lowerText.indexOf(lowerKeyword)

        if (startIndex == -1) {
            return text.toString()  // 找不到关键词，直接返回原文本
        }

        try {
            // 设置高亮颜色
            spannable.setSpan(
                highlightSpan,
                startIndex,
                startIndex + lowerKeyword.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // 设置粗体
            spannable.setSpan(
                boldSpan,
                startIndex,
                startIndex + lowerKeyword.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return text.toString() // 发生异常时返回原文本
        }

        return spannable
    }
}
