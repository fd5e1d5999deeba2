/*
 * Holds the Room vocabulary database and the in-memory lookup tables built from it. initDb builds
 * the database on an IO coroutine, then reads every row and fills three structures: category
 * values by origin word, widget priorities by origin word, and per-type inverted maps from
 * rewritten word to origin words. The query methods read only these maps, so they return empty
 * results until that coroutine finishes. The DAO wrappers return null or do nothing while the
 * database is unbuilt.
 */
package com.mi.appfinder.strategy.local.recall.vocabulay.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.mi.appfinder.strategy.local.recall.vocabulay.db.bean.VocabularyBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import app.search.config2.SearchPrefs
import app.recall.BaseVocabularyRecaller
import service.GlobalSearchService
import app.registry.ServiceRegistry
import app.search.util.AppSearchUtils
import java.util.Locale

object VocabulayDbManager {
  var vocabularyDataBase: VocabularyDataBase? = null

  private const val DB_NAME: String = "vocabulary.db"

  /**
   * Joined with the type names "common" and "category" to form the preference keys that are reset
   * on destructive migration.
   */
  private const val PREF_VOCABULARY_MD5 = "vocabulary_md5_"

  /**
   * Existing rows get priority 0 from the column default.
   */
  val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
      db.execSQL("ALTER TABLE vocabulary ADD COLUMN priority INTEGER NOT NULL DEFAULT 0")
    }
  }

  /**
   * Builds the table with primary key (ow, t) under a temporary name, copies rows into it, and
   * then swaps it in. Null t values are turned into the column default during the copy.
   */
  val MIGRATION_2_4: Migration = object : Migration(2, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
      // 删除旧索引
      db.execSQL("DROP INDEX IF EXISTS index_vocabulary_ow")
      db.execSQL("DROP INDEX IF EXISTS index_vocabulary_t")
      db.execSQL(
        """
            CREATE TABLE IF NOT EXISTS vocabulary_new (
                ow TEXT NOT NULL DEFAULT '',
                t TEXT NOT NULL DEFAULT '',
                rw TEXT DEFAULT '',
                priority INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY(ow, t)
            )
        """
      )

      // 复制数据（COALESCE 后 (ow, t) 可能重复，用 OR IGNORE 跳过重复行）
      db.execSQL(
        """
            INSERT OR IGNORE INTO vocabulary_new(ow, t, rw, priority)
            SELECT ow, COALESCE(t, ''), rw, priority FROM vocabulary
        """
      )

      // 重建索引
      db.execSQL("CREATE INDEX IF NOT EXISTS index_vocabulary_ow ON vocabulary_new (ow)")
      db.execSQL("CREATE INDEX IF NOT EXISTS index_vocabulary_t ON vocabulary_new (t)")

      // 替换旧表
      db.execSQL("DROP TABLE vocabulary")
      db.execSQL("ALTER TABLE vocabulary_new RENAME TO vocabulary")
    }
  }

  /**
   * Performs the same rebuild as MIGRATION_2_4, but uses a plain INSERT. A row that collides on
   * (ow, t) after the null conversion is therefore checked against the primary key instead of
   * being skipped.
   */
  val MIGRATION_2_3: Migration = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
      // 删除旧索引
      db.execSQL("DROP INDEX IF EXISTS index_vocabulary_ow")
      db.execSQL("DROP INDEX IF EXISTS index_vocabulary_t")
      db.execSQL(
        """
            CREATE TABLE IF NOT EXISTS vocabulary_new (
                ow TEXT NOT NULL DEFAULT '',
                t TEXT NOT NULL DEFAULT '',
                rw TEXT DEFAULT '',
                priority INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY(ow, t)
            )
        """
      )

      // 复制数据
      db.execSQL(
        """
            INSERT INTO vocabulary_new(ow, t, rw, priority)
            SELECT ow, COALESCE(t, ''), rw, priority FROM vocabulary
        """
      )

      // 重建索引
      db.execSQL("CREATE INDEX IF NOT EXISTS index_vocabulary_ow ON vocabulary_new (ow)")
      db.execSQL("CREATE INDEX IF NOT EXISTS index_vocabulary_t ON vocabulary_new (t)")

      // 替换旧表
      db.execSQL("DROP TABLE vocabulary")
      db.execSQL("ALTER TABLE vocabulary_new RENAME TO vocabulary")
    }
  }

  /**
   * Returns at once; all work runs in a GlobalScope coroutine.
   * fallbackToDestructiveMigration(true) drops and recreates all tables when no registered
   * migration path fits, which fires the callback below. A later call skips the build but still
   * re-reads every row into the caches.
   */
  fun initDb(context: Context) {
    GlobalScope.launch(Dispatchers.IO) {
      if (vocabularyDataBase == null) {
        vocabularyDataBase = Room.databaseBuilder(context, VocabularyDataBase::class.java, DB_NAME)
          .allowMainThreadQueries()
          .addMigrations(MIGRATION_1_2)
          .addMigrations(MIGRATION_2_3)
          .addMigrations(MIGRATION_2_4)
          .fallbackToDestructiveMigration(true)
          .addCallback(object : RoomDatabase.Callback() {
            override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
              super.onDestructiveMigration(db)
              // 重置词表 md5
              val globalSearchService = ServiceRegistry.getService(
                GlobalSearchService::class.java
              )
              if (globalSearchService != null) {
                SearchPrefs.getPrefs().putString(PREF_VOCABULARY_MD5 + "common", "")
                SearchPrefs.getPrefs().putString(PREF_VOCABULARY_MD5 + "category", "")
                Logger.info(
                  "VocabulayDbManager",
                  "onDestructiveMigration: reset vocabulary md5"
                )
              }
            }
          }).build()
      }
      // init categoryValueCache and widgetPriorityCache on background thread
      delay(300)
      // Null when the database is unbuilt, in which case no cache is filled.
      val vocabularyBeans = getAllVocabulary()
      vocabularyBeans?.forEach {
        val type = it.type
        val owKey = it.originWord.lowercase(Locale.getDefault())
        val rwKey = it.rewrittenWord?.lowercase(Locale.getDefault())
        // Rows with a null rewritten word add nothing to any cache, including widget priority.
        if (rwKey != null) {
          // The recaller's result for the rewritten word, not the word itself, is what gets cached
          // and indexed.
          val ranged = BaseVocabularyRecaller.getInstance().recall(0, rwKey).toSet()
          // when type is category, cache the rewritten words by originWord
          if (type == "category") {
            // A later row with the same lowercased origin word replaces the earlier set.
            categoryValueCache[owKey] = ranged
          } else if (type == "widget") {
            // cache priority for widget type
            widgetPriorityCache[owKey] = it.priority
          }
          // build the inverted index: rewritten word -> origin words
          ranged.forEach { value ->
            vocabularyInvertedMaps[type]?.run {
              getOrPut(value.lowercase(Locale.getDefault())) { LinkedHashSet() }
            }?.let { if (it is LinkedHashSet) it.add(owKey) }
          }
        }
      }
    }
  }

  val categoryValueCache = HashMap<String, Set<String>>()
  val widgetPriorityCache = HashMap<String, Int>()

  // invert index map to easily query originWord by rewrittenWord
  val vocabularyInvertedMaps = hashMapOf(
    // type to map
    "common" to HashMap<String, Set<String>>(),
    "category" to HashMap<String, Set<String>>(),
    "multi_lang" to HashMap<String, Set<String>>(),
    "widget" to HashMap<String, Set<String>>(),
    "toggle" to HashMap<String, Set<String>>()
  )

  /**
   * Despite the parameter name, the lookup key is a rewritten-word value, and the result is the
   * set of origin words pointing to it.
   */
  fun getVocabularyRw(type: String, ow: String): Set<String> {
    return vocabularyInvertedMaps[type]?.get(ow.lowercase(Locale.getDefault()))
      ?: emptySet()
  }

  fun searchCategoryWithKey(query: String): Set<String> {
    return categoryValueCache[query.lowercase(Locale.getDefault())] ?: emptySet()
  }

  /**
   * Maps the query to category origin words, then unions their cached values. Every origin word
   * that initDb puts into the category index also gets a categoryValueCache entry in the same
   * loop.
   */
  fun searchCategoryWithValues(query: String): Set<String> {
    return vocabularyInvertedMaps["category"]
      ?.getOrElse(query.lowercase(Locale.getDefault())) { emptySet() }
      ?.associateWith { categoryValueCache[it]!! }
      ?.values
      ?.flatten()
      ?.toSet()
      ?: emptySet()
  }

  /**
   * find items whose key contains [ow] in the map and return the one with the lowest priority value
   * @return map of the matched key to its word with the lowest priority value, or an empty map if nothing matches
   */
  fun getWidgetRw(ow: String): Map<String, Set<String>> {
    // Example: keys "clock" {b:2, c:7} and "alarm clock" {a:5}, query "clock". Both keys match by
    // substring, "clock" has the lowest minimum (2), so the result is {"clock": {"b"}}. Missing
    // priorities count as 0, and ties keep the first entry in iteration order.
    return vocabularyInvertedMaps["widget"]
      ?.filterKeys { it.contains(ow.lowercase(Locale.getDefault())) }
      ?.minByOrNull { it.value.minOf { value -> widgetPriorityCache[value] ?: 0 } }
      ?.let { mapOf(it.key to AppSearchUtils.singletonSet(it.value.minBy { value -> widgetPriorityCache[value] ?: 0 })) }.orEmpty()
  }

  fun getToggleRw(ow: String): Set<String> {
    // Unlike getWidgetRw, this requires an exact lowercased key match.
    return vocabularyInvertedMaps["toggle"]?.get(ow.lowercase(Locale.getDefault())).orEmpty()
  }

  fun insertVocabulary(vocabularyBeans: List<VocabularyBean>) {
    vocabularyDataBase?.vocabularyDao()?.insertVocabulary(vocabularyBeans)
  }

  fun clearDB(type: String) {
    vocabularyDataBase?.vocabularyDao()?.clearDB(type)
  }

  fun getAllVocabulary(): List<VocabularyBean>? {
    return vocabularyDataBase?.vocabularyDao()?.getAllVocabulary()
  }

  fun getCommonVocabulary(type: String): List<VocabularyBean>? {
    return vocabularyDataBase?.vocabularyDao()?.getCommonVocabulary(type)
  }

  fun getVocabulary(type: String, ow: String): List<VocabularyBean>? {
    return vocabularyDataBase?.vocabularyDao()?.getVocabulary(type, ow)
  }

  fun deleteItems(vocabularyBeans: List<VocabularyBean>) {
    vocabularyDataBase?.vocabularyDao()?.deleteItems(vocabularyBeans)
  }
}
