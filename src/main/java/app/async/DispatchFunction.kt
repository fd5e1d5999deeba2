/*
 * Runs one of many small jobs picked by an integer code fixed when the object is built, so a
 * single function type can serve as many different callbacks. Most codes take a SQLiteConnection
 * and run one statement on it. The pattern is to prepare the statement, look up column indexes by
 * name, step through the rows into beans, and close the statement in a finally block. Other codes
 * cast the argument and read one property from it, or pass the connection on to a DAO helper. One
 * code parses a hot-score stream, saves the scores as search item rows and records the update time
 * in prefs. The caller must pass the argument type that the chosen branch casts to, and any code
 * without its own branch runs the search history query.
 */
package app.async

import android.net.Uri
import androidx.camera.lifecycle.AppCameraProvider
import app.altefen.AlteFenDao
import app.search.config2.SearchPrefs
import app.search.util.AppSearchUtils
import app.search.util.CommonUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mi.ai.search.business.answers.bean.AiAnswerSource
import com.mi.ai.search.business.answers.bean.AlteFenResult
import com.mi.ai.search.business.answers.bean.AlteFenTableBean
import com.mi.ai.search.business.answers.bean.PickFileBean
import com.mi.ai.search.business.answers.bean.FileInfo
import com.mi.ai.search.business.answers.database.UriDeserializer
import com.google.gson.GsonBuilder
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.settings.bean.SettingsBean
import com.mi.appfinder.strategy.local.recall.vocabulay.db.VocabularyDao_Impl
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.SearchCardDao_Impl
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.SearchItemDao_Impl
import com.mi.appfinder.ui.globalsearch.zeroPage.history.History
import converters.UriJsonConverter
import files.FileNamesKt
import model.AppFinderContainer
import hotsearch.HotScoreResponse
import java.io.InputStream
import java.lang.reflect.Type
import logging.Logger
import model.FileType
import entity.MixOutItem
import nlp.guide.LocalRagResult
import results.AdResultListener
import androidx.sqlite.SQLiteConnection
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import android.widget.Checkable

/** Single function object whose behaviour is picked by [selector]. */
class DispatchFunction : (Any?) -> Any? {
  /**
   * Never changes after construction. Codes 4 to 27 each have their own branch, and every other
   * value falls to the else branch.
   */
  val selector: Int

  constructor(selector: Int) {
    this.selector = selector
  }

  /**
   * The dao argument is not stored. An instance built this way always runs branch 25, the
   * ai_answers query.
   */
  constructor(dao: AlteFenDao) {
    this.selector = 25
  }

  /**
   * A cast that does not fit the argument throws. Only branches 8, 21, 24 and 26 accept a null
   * argument.
   */
  override  fun invoke(x: Any?): Any? {
    return when (this.selector) {
      // The statement is stepped once, since a DELETE yields no rows, so every settings row is
      // removed and the branch returns null.
      4 -> { val _sql = "DELETE FROM settings"; val _connection = x as SQLiteConnection; val _stmt = _connection.prepare(_sql)
          try { _stmt.step() } finally { _stmt.close() }
          null }
      5 -> { val _sql = "SELECT * FROM settings "; val _connection = x as SQLiteConnection
          // Looking up the indexes by name first means a missing column throws before any row is
          // read. The finally block closes the statement either way.
          val _stmt = _connection.prepare(_sql); try { val _columnIndexOfId = getColumnIndexOrThrow(_stmt,"id")
            val _columnIndexOfTitle = getColumnIndexOrThrow(_stmt,"title")
            val _columnIndexOfPath = getColumnIndexOrThrow(_stmt,"path")
            val _columnIndexOfResource = getColumnIndexOrThrow(_stmt,"resource")
            val _columnIndexOfIntent = getColumnIndexOrThrow(_stmt,"intent")
            val _result = ArrayList<SettingsBean>()
            while (_stmt.step()) { val _item: SettingsBean; val _tmpTitle: String?
              if (_stmt.isNull(_columnIndexOfTitle)) { _tmpTitle = null } else { _tmpTitle = _stmt.getText(_columnIndexOfTitle) }
              val _tmpPath: String?
              if (_stmt.isNull(_columnIndexOfPath)) { _tmpPath = null } else { _tmpPath = _stmt.getText(_columnIndexOfPath) }
              val _tmpResource: String?
              if (_stmt.isNull(_columnIndexOfResource)) { _tmpResource = null } else { _tmpResource = _stmt.getText(_columnIndexOfResource) }
              val _tmpIntent: String?
              if (_stmt.isNull(_columnIndexOfIntent)) { _tmpIntent = null } else { _tmpIntent = _stmt.getText(_columnIndexOfIntent) }
              _item = SettingsBean(_tmpTitle,_tmpPath,_tmpResource,_tmpIntent)
              // The id is not a constructor parameter, so it is set after the bean is built. The
              // stored 64-bit value is narrowed to Int.
              val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
              _item.id = _tmpId
              _result.add(_item) }
            _result }
          finally { _stmt.close() } }
      6 -> return (x as Checkable).isChecked()
      7 -> {
        val inputStream = x as InputStream
        // The response is checked for null below, and so are its items.
        val response = HotScoreResponse.parseFrom(
                                                                                                                                                                               HotScoreResponse.defaultInstance
                                                                                                                                                                             , inputStream)
        val result = ArrayList<Any>()
        if (response != null) {
            val items = response.items
            if (items != null) {
              val iterator = items.iterator()
              while (iterator.hasNext()) {
                // each item becomes the APP row of its unique id with the new hot score; an existing
                // row keeps its click and exposure counts
                val hot = iterator.next()
                val bean = SearchItemDbManager.SearchItemDao.queryItem(hot.unique, "APP")
                  ?: com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.SearchItemBean().apply { unique = hot.unique; source = "APP" }
                bean.hotScore = hot.hotScore
                result.add(bean)
              }
            }
          }
        // Logs the parsed item count, or the text "null" when there is no response.
        Logger.info("HotScoreRequestApi",
                                                   ("downloadPBFile success, response body: " + if (response == null) null else
                                                     response.items?.size))
        // The prefs timestamp is written only when at least one bean was produced. A null or empty
        // response leaves the last update time as it was.
        if (!result.isEmpty()) {
          SearchItemDbManager.SearchItemDao.insertItems(result as List<com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.SearchItemBean>)
            val curTime = System.currentTimeMillis()
            SearchPrefs.getPrefs().putLong(curTime,
                                                                        "score_last_update_time_localApp")
          }
        Logger.info("HotScoreRequestApi", "requestHotScore success, insertItems: " + result.size)
        Unit
      }
      // The argument is only cast, so it must be null. The branch returns the camera provider
      // instance whatever is passed.
      8 -> { val _void = x as Void?; AppCameraProvider.instance }
      9 -> return (x as SQLiteStatement).step()
      // The caller owns the statement. Each remaining row adds its first column, narrowed to Int,
      // to the listener.
      10 -> { val statement = x as SQLiteStatement; val input = AdResultListener()
          while (statement.step()) {
            val item = statement.getLong(0)
            input.add(item.toInt())
          }
          AppSearchUtils.normalizeIfEmpty(input) }
      11 -> return (x as MixOutItem).thumb
      // This branch and the ones down to 20 pass the connection to a DAO helper and return its
      // result unchanged.
      12 -> return VocabularyDao_Impl.runQuery(x as SQLiteConnection)
      13 -> return SearchCardDao_Impl.runQueryAllExposureCount(x as SQLiteConnection)
      14 -> return SearchCardDao_Impl.runGetAllSearchCards(x as SQLiteConnection)
      15 -> return SearchCardDao_Impl.runQueryAllClickCount(x as SQLiteConnection)
      16 -> return SearchCardDao_Impl.runClearDb(x as SQLiteConnection)
      17 -> return SearchItemDao_Impl.clearDBWork(x as SQLiteConnection)
      18 -> return SearchItemDao_Impl.queryAllSUMExposureCountWork(x as SQLiteConnection)
      19 -> return SearchItemDao_Impl.queryAllSUMClickCountWork(x as SQLiteConnection)
      20 -> return SearchItemDao_Impl.getAllSearchItemsWork(x as SQLiteConnection)
      // The argument is cast and then discarded, so the result is always Unit. A non-Boolean,
      // non-null argument still throws.
      21 -> { val isSend = x as Boolean?
          Unit }
      // A null element list comes back as an empty list.
      22 -> return (x as AppFinderContainer).mElements ?: emptyList<FinderEntity>()
      23 -> { val data = x as LocalRagResult
          // text2 is treated as the query and text1 as the answer.
          val query = data.text2
          val answer = data.text1
          // The result is true only when both texts are non-empty. For example, text2 "weather"
          // with text1 "" gives false.
          query != null && query.isNotEmpty() && answer != null && answer.isNotEmpty() }
      // A null argument gives the four-character string "null", not a null reference. Branch 26
      // behaves the same way.
      24 -> return (x)?.toString() ?: "null"
      25 -> {
        // index is backticked because it is an SQL keyword. Only rows whose index is 1 are
        // returned.
        val _sql = "SELECT * FROM ai_answers where `index` = 1"
        val _connection = x as SQLiteConnection
          val _stmt = _connection.prepare(_sql);
          try { val _columnIndexOfId = getColumnIndexOrThrow(_stmt,"id")
              val _columnIndexOfQuestion = getColumnIndexOrThrow(_stmt,"question")
              val _columnIndexOfResult = getColumnIndexOrThrow(_stmt,"result")
              val _columnIndexOfRelatedQuestions = getColumnIndexOrThrow(_stmt,"related_questions")
              val _columnIndexOfAdditionalQuestion = getColumnIndexOrThrow(_stmt,"additionalQuestion")
              val _columnIndexOfLike = getColumnIndexOrThrow(_stmt,"like")
              val _columnIndexOfNotLike = getColumnIndexOrThrow(_stmt,"notLike")
              val _columnIndexOfSource = getColumnIndexOrThrow(_stmt,"source")
              val _columnIndexOfIsReported = getColumnIndexOrThrow(_stmt,"isReported")
              val _columnIndexOfStartReadTime = getColumnIndexOrThrow(_stmt,"startReadTime")
              val _columnIndexOfSessionId = getColumnIndexOrThrow(_stmt,"sessionId")
              val _columnIndexOfIndex = getColumnIndexOrThrow(_stmt,"index")
              val _columnIndexOfTime = getColumnIndexOrThrow(_stmt,"time")
              val _columnIndexOfFileList = getColumnIndexOrThrow(_stmt,"fileList")
              val _columnIndexOfFileType = getColumnIndexOrThrow(_stmt,"fileType")
              val _result = ArrayList<AlteFenTableBean>()
              while (_stmt.step()) {
                val _item: AlteFenTableBean
                val _tmpId: Int = _stmt.getLong(_columnIndexOfId).toInt()
                val _tmpQuestion: String?
                if (_stmt.isNull(_columnIndexOfQuestion)) {
                  _tmpQuestion = null } else {
                  _tmpQuestion = _stmt.getText(_columnIndexOfQuestion) }
                val _tmpResult: AlteFenResult?
                val _tmp: String?
                if (_stmt.isNull(_columnIndexOfResult)) {
                  _tmp = null } else {
                  _tmp = _stmt.getText(_columnIndexOfResult) }
                // Gson returns null for a null JSON string, so a null `result` column gives a null
                // AlteFenResult.
                _tmpResult = Gson().fromJson(_tmp, AlteFenResult::class.java)
                val _tmpRelatedQuestions: List<String>?
                val _tmp_1: String?
                if (_stmt.isNull(_columnIndexOfRelatedQuestions)) {
                  _tmp_1 = null } else {
                  _tmp_1 = _stmt.getText(_columnIndexOfRelatedQuestions) }
                // A null column skips Gson and leaves the related questions null.
                if (_tmp_1 != null) {
                  val _type: Type =
                                                                                       object :
                      TypeToken<List<String>?>() {
                    }.type
                  _tmpRelatedQuestions = Gson().fromJson<List<String>>(_tmp_1, _type) } else {
                  _tmpRelatedQuestions = null }
                val _tmpAdditionalQuestion: String?
                if (_stmt.isNull(_columnIndexOfAdditionalQuestion)) {
                  _tmpAdditionalQuestion = null } else {
                  _tmpAdditionalQuestion = _stmt.getText(_columnIndexOfAdditionalQuestion) }
                val _tmpLike: Boolean
                // Flags are stored as integers, and any nonzero value reads as true. For example,
                // 2 gives true and 0 gives false.
                _tmpLike = _stmt.getLong(_columnIndexOfLike).toInt() != 0
                val _tmpNotLike: Boolean
                _tmpNotLike = _stmt.getLong(_columnIndexOfNotLike).toInt() != 0
                val _tmpSource: AiAnswerSource?
                val _tmp_2: String?
                if (_stmt.isNull(_columnIndexOfSource)) {
                  _tmp_2 = null } else {
                  _tmp_2 = _stmt.getText(_columnIndexOfSource) }
                // As with result, a null source column gives a null AiAnswerSource.
                _tmpSource = Gson().fromJson(_tmp_2, AiAnswerSource::class.java)
                val _tmpIsReported: Boolean
                _tmpIsReported = _stmt.getLong(_columnIndexOfIsReported).toInt() != 0
                val _tmpStartReadTime: Long
                _tmpStartReadTime = _stmt.getLong(_columnIndexOfStartReadTime)
                val _tmpSessionId: String?
                if (_stmt.isNull(_columnIndexOfSessionId)) {
                  _tmpSessionId = null } else {
                  _tmpSessionId = _stmt.getText(_columnIndexOfSessionId) }
                val _tmpIndex: Int
                _tmpIndex = _stmt.getLong(_columnIndexOfIndex).toInt()
                val _tmpTime: Long
                _tmpTime = _stmt.getLong(_columnIndexOfTime)
                val _tmpFileInfo: PickFileBean?
                if (_stmt.isNull(_columnIndexOfFileList) && _stmt.isNull(_columnIndexOfFileType)) {
                  _tmpFileInfo = null } else {
                  val _tmpFileList: ArrayList<FileInfo>?
                  val _tmp_3: String?
                  if (_stmt.isNull(_columnIndexOfFileList)) {
                    _tmp_3 = null } else {
                    _tmp_3 = _stmt.getText(_columnIndexOfFileList) }
                  // The files were written as JSON with Uri adapters (AlteFenInsertionAdapter); a null
                  // `fileList` column reads as an empty list.
                  _tmpFileList = GsonBuilder().registerTypeAdapter(Uri::class.java, UriDeserializer()).create()
                    .fromJson<ArrayList<FileInfo>>(_tmp_3, object : TypeToken<ArrayList<FileInfo>>() {}.type)
                  val _tmpFileType: FileType?
                  val _tmp_4: String?
                  if (_stmt.isNull(_columnIndexOfFileType)) {
                    _tmp_4 = null } else {
                    _tmp_4 = _stmt.getText(_columnIndexOfFileType) }
                  // valueOf throws for a name that is not a FileType constant, which ends the
                  // whole query.
                  _tmpFileType = if (_tmp_4 == null) null else FileType.valueOf(_tmp_4)
                  _tmpFileInfo = PickFileBean(_tmpFileList ?: ArrayList(), _tmpFileType) }
                // The arguments follow the constructor's parameter order. Two swapped String or
                // Boolean values would still compile but would fill the wrong fields.
                _item = AlteFenTableBean(_tmpId,_tmpQuestion,_tmpFileInfo,_tmpResult,_tmpRelatedQuestions,_tmpAdditionalQuestion,_tmpLike,_tmpNotLike,_tmpSource,_tmpIsReported,_tmpStartReadTime,_tmpSessionId,_tmpIndex,_tmpTime)
                _result.add(_item) }
              _result }
          finally { _stmt.close() } }
      26 -> return (x)?.toString() ?: "null"
      // Removes every history row in one step and returns null.
      27 -> { val _sql = "DELETE FROM history_info"; val _connection = x as SQLiteConnection
          val _stmt = _connection.prepare(_sql); try { _stmt.step() } finally { _stmt.close() }
          null }
      else -> { val _sql_1 = "SELECT * FROM history_info ORDER BY time DESC LIMIT ?"; val _connection_1 = x as SQLiteConnection
          // SQLite parameters are 1-based, so index 1 fills the single ? with the fixed limit 10.
          // With 15 stored rows, only the 10 newest by time are returned, newest first.
          val _stmt = _connection_1.prepare(_sql_1); try { val _argIndex = 1; _stmt.bindLong(_argIndex, 10)
            val _columnIndexOfId = getColumnIndexOrThrow(_stmt,"_id")
            val _columnIndexOfKeyword = getColumnIndexOrThrow(_stmt,"keyword")
            val _columnIndexOfTime = getColumnIndexOrThrow(_stmt,"time")
            val _result = ArrayList<History>()
            while (_stmt.step()) { val _item: History
              val _tmpId: Int?
              if (_stmt.isNull(_columnIndexOfId)) { _tmpId = null } else { _tmpId = _stmt.getLong(_columnIndexOfId).toInt() }
              val _tmpKeyword: String?
              if (_stmt.isNull(_columnIndexOfKeyword)) { _tmpKeyword = null } else { _tmpKeyword = _stmt.getText(_columnIndexOfKeyword) }
              val _tmpTime: Long?
              if (_stmt.isNull(_columnIndexOfTime)) { _tmpTime = null } else { _tmpTime = _stmt.getLong(_columnIndexOfTime) }
              _item = History(_tmpId,_tmpKeyword,_tmpTime)
              _result.add(_item) }
            _result }
          finally { _stmt.close() } }
    }
  }
}
