/*
 * Records how often search results and result cards are shown and clicked, keeps those counts in a
 * local Room database, and answers count lookups used for ranking. initDB builds the database
 * inside a task that runs on the shared mutex-guarded IO runner, then deletes old rows. Until that
 * task has run, searchItemsDb is null and every wrapper does nothing or returns null, 0 or an
 * empty map. Each insertForClick/insertForShow reads a row, bumps a counter and timestamp and
 * writes it back inside one such task. Query wrappers run synchronously on the caller's thread and
 * do not take the mutex.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db

import android.content.Context
import android.text.TextUtils
import androidx.annotation.WorkerThread
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.names.AppNameIndex
import app.names.IntentItemFactory
import app.search.animation.SearchContainerHolder
import com.mi.appfinder.common.bean.ISort
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.IntentFrom
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.IntentItemBean
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.SearchCardBean
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.SearchItemBean
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.SearchCardDao.MaxExposureCounts
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.SearchCardDao.QueryClickResult
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.SearchCardDao.SumOfClickCounts as CardSumOfClickCounts
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.SearchCardDao.SumOfExposureCounts as CardSumOfExposureCounts
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.SearchItemDao.SumOfClickCounts as ItemSumOfClickCounts
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao.SearchItemDao.SumOfExposureCounts as ItemSumOfExposureCounts
import com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent.GlobalIntentItemBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.TimeUnit
import logging.Logger

object SearchItemDbManager {
    const val TAG = "SearchItemDbManager"
    private const val DB_NAME = "search_items.db"

    /**
     * Set only by the initDB task; every access goes through a safe call, so a call made before
     * that task completes is a no-op.
     */
    private var searchItemsDb: SearchItemDataBase? = null

    /**
     * One lock for every task, held for the whole block, so one task's read-then-write of a row
     * cannot interleave with another task's.
     */
    private val dbTaskMutex = Mutex()

    /**
     * Runs the block on the IO dispatcher in GlobalScope, outside any lifecycle, one block at a
     * time, so a read-then-write of a row is not interleaved. Callers return before the database
     * work has run.
     */
    private fun executeCoroutineTask(block: suspend CoroutineScope.() -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            dbTaskMutex.withLock { block() }
        }
    }

    fun initDB(context: Context) {
        // Initialization is itself a queued task, so initDB returns before the database exists,
        // and a task that takes the mutex first still sees a null database.
        executeCoroutineTask {
            // The chained migrations cover versions 1 through 5 step by step; with
            // fallbackToDestructiveMigration(true), Room drops and recreates all tables when it
            // finds no migration path, losing the stored counts.
            searchItemsDb = Room.databaseBuilder(
                context,
                SearchItemDataBase::class.java,
                DB_NAME
            ).allowMainThreadQueries()
                .addCallback(CallBack())
                .addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_3_4)
                .addMigrations(MIGRATION_4_5)
                .fallbackToDestructiveMigration(true)
                .build()
            // The database is assigned before this block, so a cleanup failure is swallowed
            // without undoing initialization.
            runCatching {
                // The cutoff is now minus 30 days, that is 2,592,000,000 ms, and the same value is
                // passed to all three tables.
                val expireTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)
                searchItemsDb?.searchItemDao()?.deleteExpired(expireTime)
                searchItemsDb?.intentItemDao()?.deleteExpired(expireTime)
                searchItemsDb?.searchCardDao()?.deleteExpired(expireTime)
            }
        }
    }

    /**
     * runCatching covers only the synchronous part before launch; an exception thrown inside the
     * launched database block is not caught or logged here.
     */
    fun insertSearchCardForClick(source: String, query: String) {
        runCatching {
            SearchCardDao.insertForClick(source, query)
        }.onFailure {
            Logger.i(TAG, it.message ?: "insertSearchCardForClick error")
        }
    }

    fun insertSearchCardForShow(source: String, query: String) {
        runCatching {
            SearchCardDao.insertForShow(source, query)
            Logger.i(TAG, "card exposure")
        }.onFailure {
            Logger.i(TAG, it.message ?: "insertSearchCardForShow error")
        }
    }

    /**
     * One item click updates search_items for any source and intent_items only when the source is
     * "APP", because IntentItemDao filters out every other source.
     */
    fun insertSearchItemForClick(source: String, sort: ISort?) {
        runCatching {
            SearchItemDao.insertForClick(source, sort)
            IntentItemDao.insertForClick(source, sort)
        }.onFailure {
            Logger.i(TAG, it.message ?: "insertSearchItemForClick error")
        }
    }

    fun insertSearchItemForShow(source: String, sort: ISort?) {
        runCatching {
            SearchItemDao.insertForShow(source, sort)
            Logger.i(TAG, "item show")
        }.onFailure {
            Logger.i(TAG, it.message ?: "insertSearchItemForShow error")
        }
    }

    /**
     * Checks for the column first because SQLite's ADD COLUMN fails when the column already
     * exists, so the migration still succeeds on a table that already has hotScore.
     */
    val MIGRATION_1_2 = object : Migration(1, 2) {
        val hotScoreColumnName = "hotScore"

        override fun migrate(database: SupportSQLiteDatabase) {
            // check whether the hotScore column exists
            val cursor = database.query("PRAGMA table_info(search_items)")
            var hotScoreExist = false
            try {
                while (cursor.moveToNext()) {
                    val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    if (name.equals(hotScoreColumnName, true)) {
                        hotScoreExist = true
                        break
                    }
                }
            } finally {
                cursor.close()
            }

            // add the hotScore field
            if (!hotScoreExist) {
                database.execSQL("ALTER TABLE search_items ADD COLUMN $hotScoreColumnName REAL NOT NULL DEFAULT 0.0")
                Logger.i(TAG, "Added hotScore column")
            } else {
                Logger.i(TAG, "hotScore column already exists, skipping")
            }
        }
    }

    /**
     * The primary key (uniqueId, query, intentFrom) lets the same result and query have separate
     * rows for user clicks and for global intent data.
     */
    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS intent_items (" +
                        "uniqueId TEXT NOT NULL default ''," +
                        "query TEXT NOT NULL default ''," +
                        "source TEXT DEFAULT ''," +
                        "clickCount INTEGER NOT NULL DEFAULT 0," +
                        "lastUpdateTime INTEGER NOT NULL DEFAULT 0," +
                        "intentType INTEGER NOT NULL DEFAULT 0," +
                        "intentFrom INTEGER NOT NULL DEFAULT 0," +
                        "PRIMARY KEY(uniqueId, query, intentFrom))"
            )

            db.execSQL("CREATE INDEX IF NOT EXISTS index_intent_items_query ON intent_items(query)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_intent_items_uniqueId ON intent_items(uniqueId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_intent_items_source ON intent_items(source)")
        }
    }

    /**
     * gid and gil default to 0.0 for existing rows and are read back through getGidGil in
     * getGlobalIntentScore.
     */
    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE intent_items ADD COLUMN gid REAL NOT NULL DEFAULT 0.0")
            db.execSQL("ALTER TABLE intent_items ADD COLUMN gil REAL NOT NULL DEFAULT 0.0")
        }
    }
    /**
     * The search_cards key (source, query) gives one row per card and query, which the card
     * insertForClick/insertForShow rely on when they look up before writing.
     */
    val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE search_items ADD COLUMN exposureCount INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE search_items ADD COLUMN exposureTime INTEGER NOT NULL DEFAULT 0")

            // 创建 search_cards 表
            db.execSQL(
                "CREATE TABLE search_cards (" +
                        "source TEXT NOT NULL default ''," +
                        "query TEXT NOT NULL default ''," +
                        "exposureCount INTEGER NOT NULL DEFAULT 0," +
                        "exposureTime INTEGER NOT NULL DEFAULT 0," +
                        "clickCount INTEGER NOT NULL DEFAULT 0," +
                        "clickTime INTEGER NOT NULL DEFAULT 0," +
                        "gci REAL NOT NULL DEFAULT 0.0," +
                        "intentType INTEGER NOT NULL DEFAULT 0," +
                        "PRIMARY KEY(source, query))"
            )

            db.execSQL("CREATE INDEX IF NOT EXISTS index_search_cards_source ON search_cards(source)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_search_cards_query ON search_cards(query)")
        }
    }

    /**
     * Both overrides only call super, so the callback adds no behaviour when the database is
     * created or opened.
     */
    class CallBack : RoomDatabase.Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
        }

        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
        }
    }

    object IntentItemDao {
        /**
         * Only "APP" passes, so for any other source every method here returns early or returns
         * null, 0 or an empty map.
         */
        private fun isValidSource(source: String): Boolean {
            return source == "APP"
        }

        fun insertItems(items: List<IntentItemBean>) {
            searchItemsDb?.intentItemDao()?.insertOrUpdate(items)
        }

        /**
         * Builds every prefix of the query, shortest first; for example "abc" gives ["a", "ab",
         * "abc"], and an empty query gives an empty list.
         */
        fun createLinkQuerys(query: String): List<String> {
            val querys = mutableListOf<String>()
            query.forEachIndexed { index, c ->
                querys.add(query.substring(0, index + 1))
            }
            return querys
        }

        /**
         * Credits one click to every prefix of the current search text, so typing "ab" and
         * clicking updates both the "a" and "ab" rows for this result.
         */
        fun insertForClick(source: String, sort: ISort?) {
            if (!isValidSource(source)) return
            // The search text is read on the caller's thread before launch, so it matches the text
            // shown when the click happened and not the text when the task runs.
            val query = SearchContainerHolder.getSearchBarController()?.query ?: ""
            executeCoroutineTask {
                // All prefix rows are fetched in one query and matched back by exact query text; a
                // prefix with no row gets a new item from IntentItemFactory.
                val querys = createLinkQuerys(query)
                val uniqueId = sort?.uniqueString

                // 从已有数据库中去查询已经插入到beans
                val beans =
                    searchItemsDb?.intentItemDao()?.queryItem(querys, uniqueId, source, IntentFrom.User.value)
                // Prefixes differ in length, so the keys are distinct and no entry overwrites
                // another.
                val beanMap = querys.associate { query ->
                    query to beans?.find { TextUtils.equals(query, it.query) }
                }
                // Each row gets clickCount plus one, so an existing "a" row with 2 clicks becomes
                // 3, and a new row ends at the factory's starting count plus one. A null
                // uniqueString is looked up as null but written as "".
                val needUpdateItems = beanMap.map { (query, item) ->
                    (item ?: IntentItemFactory.create(
                        source,
                        uniqueId ?: "",
                        query
                    )).apply {
                        this.clickCount += 1
                        this.lastUpdateTime = System.currentTimeMillis()
                    }
                }
                // An empty search text produces no prefixes, so nothing is written.
                insertItems(needUpdateItems)
            }
        }

        /**
         * Returns the gid/gil values stored for the query and result pair, or null when the source
         * is not "APP" or no row matches.
         */
        @WorkerThread
        fun getGlobalIntentScore(
            query: String,
            unique: String,
            source: String = "APP"
        ): GlobalIntentItemBean? {
            if (!isValidSource(source)) return null
            return searchItemsDb?.intentItemDao()?.getGidGil(query, unique, source)
        }

        /**
         * Defaults to Global rows, while insertForClick writes only User rows, so this default
         * finds rows inserted through insertItems.
         */
        @WorkerThread
        fun queryItem(
            query: String,
            unique: String,
            source: String = "APP",
            intentFrom: Int = IntentFrom.Global.value
        ): IntentItemBean? {
            if (!isValidSource(source)) return null
            return searchItemsDb?.intentItemDao()?.queryItem(query, unique, source, intentFrom)
        }

        /**
         * Sums clicks across the given prefix queries as the DAO computes them; 0 for a non-"APP"
         * source or before initialization.
         */
        @WorkerThread
        fun queryLinkClickCounts(
            querys: List<String>,
            source: String,
            intentFrom: IntentFrom = IntentFrom.User
        ): Int {
            if (!isValidSource(source)) return 0
            return searchItemsDb?.intentItemDao()?.queryLinkClickCount(querys, source, intentFrom.value) ?: 0
        }

        @WorkerThread
        fun queryClickCountBySource(source: String, intentFrom: IntentFrom = IntentFrom.User): Int {
            if (!isValidSource(source)) return 0
            return searchItemsDb?.intentItemDao()?.queryClickCountBySource(source, intentFrom.value) ?: 0
        }

        /**
         * Never returns null despite the nullable type, because both failure paths give
         * emptyMap(); if the DAO returns repeated uniqueIds, the last one wins in associate.
         */
        @WorkerThread
        fun queryClickCountsMap(
            uniqueIds: List<String>,
            source: String,
            intentFrom: IntentFrom = IntentFrom.User
        ): Map<String, Int>? {
            if (!isValidSource(source)) return emptyMap()
            return searchItemsDb?.intentItemDao()?.queryClickCountsMap(uniqueIds, source, intentFrom.value)
                ?.associate { it.uniqueId to it.clickCount } ?: emptyMap()
        }
    }

    /**
     * Same lookup as IntentItemDao.queryItem but without the "APP" check, so rows for any source
     * can be read.
     */
    object CategoryIntent {
        @WorkerThread
        fun queryItem(
            query: String,
            unique: String,
            source: String = "APP",
            intentFrom: Int = IntentFrom.Global.value
        ): IntentItemBean? {
            return searchItemsDb?.intentItemDao()?.queryItem(query, unique, source, intentFrom)
        }
    }

    /**
     * These wrappers run on the caller's thread without the mutex; only insertForClick and
     * insertForShow are queued as tasks.
     */
    object SearchCardDao {
        fun insertOrUpdate(searchCard: SearchCardBean) {
            searchItemsDb?.searchCardDao()?.insertOrUpdate(searchCard)
        }
        fun update(searchCard: SearchCardBean) {
            searchItemsDb?.searchCardDao()?.update(searchCard)
        }

        fun insertOrUpdate(searchCards: List<SearchCardBean>) {
            searchItemsDb?.searchCardDao()?.insertOrUpdate(searchCards)
        }

        fun update(searchCards: List<SearchCardBean>) {
            searchItemsDb?.searchCardDao()?.update(searchCards)
        }

        fun queryItem(source: String, query: String): SearchCardBean? {
            return searchItemsDb?.searchCardDao()?.queryItem(source, query)
        }

        fun queryClickResult(query: String, source: String): QueryClickResult? {
            return searchItemsDb?.searchCardDao()?.getClickCounts(query, source)
        }

        /**
         * Example: an existing card with clickCount 4 becomes 5 and gets the current clickTime,
         * and a missing card is created with every counter at zero and ends with clickCount 1.
         */
        fun insertForClick(source: String, query: String) {
            executeCoroutineTask {
                // 查询是否已存在该 source 和 query 的记录
                val item = searchItemsDb?.searchCardDao()?.queryItem(source, query)
                // New cards start with exposureCount 0 even when clicked, unlike new search items,
                // which count a click as one exposure.
                val searchItem = item ?: SearchCardBean().apply {
                    this.source = source
                    this.query = query
                    this.exposureCount = 0
                    this.exposureTime = 0
                    this.clickCount = 0
                    this.clickTime = 0
                    this.gci = 0.0
                    this.intentType = 0
                }

                // 更新点击次数和时间
                searchItem.clickCount += 1
                searchItem.clickTime = System.currentTimeMillis()

                // 插入或更新记录
                searchItemsDb?.searchCardDao()?.insertOrUpdate(searchItem)
            }
        }

        /**
         * Same read, bump and write flow as insertForClick, but it updates exposureCount and
         * exposureTime and leaves the click fields untouched.
         */
        fun insertForShow(source: String, query: String) {
            executeCoroutineTask {
                // 查询是否已存在该 source 和 query 的记录
                val item = searchItemsDb?.searchCardDao()?.queryItem(source, query)
                val searchItem = item ?: SearchCardBean().apply {
                    this.source = source
                    this.query = query
                    this.exposureCount = 0
                    this.exposureTime = 0
                    this.clickCount = 0
                    this.clickTime = 0
                    this.gci = 0.0
                    this.intentType = 0
                }

                // 更新曝光次数和时间
                searchItem.exposureCount += 1
                searchItem.exposureTime = System.currentTimeMillis()

                // 插入或更新记录
                searchItemsDb?.searchCardDao()?.insertOrUpdate(searchItem)
            }
        }

        /**
         * Returns the DAO's summed result for one query across sources, or null before
         * initialization.
         */
        fun getClickCountByQuery(query: String): CardSumOfClickCounts? {
            return searchItemsDb?.searchCardDao()?.queryClickCountByQuery(query)
        }

        /**
         * Unlike the other getters, this returns the DAO's MaxExposureCounts result instead of a
         * sum type.
         */
        fun getExposureCountByQuery(query: String): MaxExposureCounts? {
            return searchItemsDb?.searchCardDao()?.queryMaxExposureCount(query)
        }

        fun getClickCountByType(source: String): CardSumOfClickCounts? {
            return searchItemsDb?.searchCardDao()?.queryClickCountByType(source)
        }

        fun getExposureCountByType(source: String): CardSumOfExposureCounts? {
            return searchItemsDb?.searchCardDao()?.queryExposureCountByType(source)
        }

        fun getAllClickCount(): CardSumOfClickCounts? {
            return searchItemsDb?.searchCardDao()?.queryAllClickCount()
        }

        fun getAllExposureCount(): CardSumOfExposureCounts? {
            return searchItemsDb?.searchCardDao()?.queryAllExposureCount()
        }
    }

    object SearchItemDao {
        fun queryItem(unique: String, source: String): SearchItemBean? {
            return searchItemsDb?.searchItemDao()?.queryItem(unique, source)
        }

        fun insertOrUpdate(item: SearchItemBean){
            searchItemsDb?.searchItemDao()?.insertOrUpdate(item)
        }

        fun insertItems(items: List<SearchItemBean>) {
            searchItemsDb?.searchItemDao()?.insertOrUpdate(items)
        }

        fun update(item: SearchItemBean) {
            searchItemsDb?.searchItemDao()?.update(item)
        }

        /**
         * For "APP", the clicked id moves to the front of AppNameIndex.names on the caller's
         * thread, so it appears once; [x, y, z] with a click on y becomes [y, x, z]. A null sort
         * puts "" at the front.
         */
        fun insertForClick(source: String, sort: ISort?) {
            if (source == "APP") {
                val appNameIndex = AppNameIndex.names
                val uniqueString = sort?.uniqueString ?: ""
                if (appNameIndex.contains(uniqueString)) {
                    appNameIndex.remove(uniqueString)
                }
                appNameIndex.add(0, uniqueString)
            }
            // Captured before launch so the task uses the search text from the moment of the
            // click.
            val clickQuery = SearchContainerHolder.getSearchBarController()?.query ?: ""
            executeCoroutineTask {
                val item = searchItemsDb?.searchItemDao()?.queryItem(sort?.uniqueString, source)
                // A new row starts with clickCount 1 and exposureCount 1. clickQueryCount becomes
                // 1 only when the target text does not contain the query, ignoring case: target
                // "Calculator" with query "calc" adds 0, and query "math" adds 1. An empty query
                // always adds 0.
                val searchItem = item ?: SearchItemBean().apply {
                    val query = clickQuery
                    val target = sort?.target ?: ""
                    val same = target.contains(query, true)
                    val clickQueryCount = if (same) 0 else 1

                    this.unique = sort?.uniqueString ?: System.currentTimeMillis().toString()
                    this.clickCount = 1
                    this.clickQueryCount += clickQueryCount
                    this.source = source
                    this.exposureCount = 1
                }
                // An existing row gets the same clickQueryCount rule and one more click, but its
                // exposureCount is left unchanged.
                if (item != null) {
                    item.clickCount += 1
                    val query = clickQuery
                    item.clickQueryCount += if ((sort?.target ?: "").contains(
                            query,
                            true
                        )
                    ) 0 else 1
                }
                // Applied to both new and existing rows, so clickTime always reflects the latest
                // click.
                searchItem.clickTime = System.currentTimeMillis()
                searchItemsDb?.searchItemDao()?.insertOrUpdate(searchItem)
            }
        }

        /**
         * The lookup uses sort?.uniqueString, which may be null, while a new row stores "" for a
         * null sort.
         */
        fun insertForShow(source: String, sort: ISort?) {
            executeCoroutineTask {
                val item = searchItemsDb?.searchItemDao()?.queryItem(sort?.uniqueString, source)
                val searchItem = item ?: SearchItemBean().apply {
                    val uniqueString = sort?.uniqueString ?: ""
                    this.unique = uniqueString
                    this.clickCount = 0
                    this.clickQueryCount = 0
                    this.source = source
                    this.hotScore = 0.0
                    this.exposureCount = 0
                }
                // A new row goes from 0 to 1 here, and an existing row gains one exposure.
                searchItem.exposureCount += 1
                searchItem.exposureTime = System.currentTimeMillis()
                searchItemsDb?.searchItemDao()?.insertOrUpdate(searchItem)
            }
        }

        /**
         * Totals for one source come from the DAO's summed query; the two "All" variants below
         * cover every source.
         */
        fun getQueryClickTotalCount(source: String): ItemSumOfClickCounts? {
            return searchItemsDb?.searchItemDao()?.querySUMClickCountByType(source)
        }

        fun getQueryExposureTotalCount(source: String): ItemSumOfExposureCounts? {
            return searchItemsDb?.searchItemDao()?.querySUMExposureCountByType(source)
        }

        fun getAllClickTotalCount(): ItemSumOfClickCounts? {
            return searchItemsDb?.searchItemDao()?.queryAllSUMClickCount()
        }

        fun getAllExposureTotalCount(): ItemSumOfExposureCounts? {
            return searchItemsDb?.searchItemDao()?.queryAllSUMExposureCount()
        }
    }
}
