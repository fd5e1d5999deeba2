package app.adapter.extras

import analytics.AnalyticsEvent
import android.media.ImageReader
import app.dispatch2.StringFormatter
import com.bumptech.glide.manager.o_2
import app.recall.SortAndFoldFunction
import java.util.ArrayList
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import overlay.OverlayFadeState
import schema.ColumnInfo
import schema.ForeignKey
import schema.ForeignKeyColumn
import schema.ForeignKeyInfo
import schema.IndexInfo
import schema.TableInfo
import sqlite.SQLiteConnection
import util.StorageUtils
import layout.LayoutConfig
import layout.ViewState
import actions.Payload
import ads.AdCache
import android.content.Context
import app.util7.AppUtils
import app.activity.ActivityHost

/** Functions of AppHelper that nothing in the app calls, kept whole. */
abstract class AppHelperLib {
    abstract fun onConfigure(config: LayoutConfig)

    abstract fun onRelease(config: LayoutConfig)

    abstract fun transformPayload(config: LayoutConfig, payload: Payload): Payload

    abstract fun transformState(state: ViewState, list: List<*>): ViewState

    companion object {
        /**
         * Returns normally only when both values are above zero. For example, size 0 and step 5
         * throw the message naming both values, while size -1 and step -1 throw the message naming
         * only size.
         */
        @JvmStatic
        fun requirePositiveSizeAndStep(size: Int, step: Int) {
            // When size equals step, the single-value message is used.
            if (size <= 0 || step <= 0) {
                val s = if (size != step) StringFormatter.concat("Both size ", size, " and step ", " must be greater than zero.", step) else OverlayFadeState.concat(size, "size ", " must be greater than zero.")
                throw IllegalArgumentException(s.toString())
            }
        }

        /**
         * Builds an ImageReader with the given width, height, pixel format and maximum count of
         * images held at once, then wraps it in o_2.
         */
        @JvmStatic
        fun createImageReader(width: Int, height: Int, format: Int, maxImages: Int): o_2 {
            val reader = ImageReader.newInstance(width, height, format, maxImages)
            return o_2(reader)
        }

        /**
         * An empty context returns initial as it is, without folding. Otherwise each element of
         * context is folded onto initial through SortAndFoldFunction(3), with initial as the
         * starting value.
         */
        @JvmStatic
        fun foldCoroutineContext(initial: CoroutineContext, context: CoroutineContext): CoroutineContext {
            return if (context != EmptyCoroutineContext) context.fold(initial, SortAndFoldFunction(3)) else initial
        }

        @JvmStatic
        fun readTableSchema(tableName: String?, connection: SQLiteConnection): TableInfo {
            val columnsStatement = connection.prepare("PRAGMA table_info(`$tableName`)")
            val columns: Map<String, ColumnInfo> = columnsStatement.use { stmt ->
                if (!stmt.step()) {
                    // When table_info returns no rows, for example for a table that does not
                    // exist, the column map is empty and no column indexes are looked up.
                    return@use emptyMap()
                }
                val nameIndex = StorageUtils.columnIndex(stmt, "name")
                val typeIndex = StorageUtils.columnIndex(stmt, "type")
                val notNullIndex = StorageUtils.columnIndex(stmt, "notnull")
                val pkIndex = StorageUtils.columnIndex(stmt, "pk")
                val defaultValueIndex = StorageUtils.columnIndex(stmt, "dflt_value")
                buildMap<String, ColumnInfo> {
                    // The loop is do-while because the step above already moved onto the first
                    // row. The map is keyed by name, so a repeated name would keep its last row.
                    do {
                        val name = stmt.getText(nameIndex)
                        val type = stmt.getText(typeIndex)
                        val notNull = stmt.getLong(notNullIndex) != 0L
                        // SQLite reports pk as 0 for a column outside the primary key and as its
                        // 1-based place within the key otherwise.
                        val primaryKeyPosition = stmt.getLong(pkIndex).toInt()
                        val defaultValue = if (stmt.isNull(defaultValueIndex)) null else stmt.getText(defaultValueIndex)
                        put(name, ColumnInfo(primaryKeyPosition, name, type, defaultValue, notNull, 2))
                    } while (stmt.step())
                }
            }

            val foreignKeysStatement = connection.prepare("PRAGMA foreign_key_list(`$tableName`)")
            val foreignKeys: Set<ForeignKey> = foreignKeysStatement.use { stmt ->
                val idIndex = StorageUtils.columnIndex(stmt, "id")
                val seqIndex = StorageUtils.columnIndex(stmt, "seq")
                val tableIndex = StorageUtils.columnIndex(stmt, "table")
                val onDeleteIndex = StorageUtils.columnIndex(stmt, "on_delete")
                val onUpdateIndex = StorageUtils.columnIndex(stmt, "on_update")
                // Reads every row for the column pairs, then resets so the loop below can walk the
                // same rows again.
                val list = ForeignKeyInfo.readForeignKeyColumns(stmt)
                stmt.reset()
                buildSet<ForeignKey> {
                    while (stmt.step()) {
                        // Only rows with seq 0 open a key. For example, a two-column key with id 0
                        // (seq 0 and 1) yields one ForeignKey with two from/to columns.
                        if (stmt.getLong(seqIndex) != 0L) {
                            continue
                        }
                        val id = stmt.getLong(idIndex).toInt()
                        val fromColumns = ArrayList<String>()
                        val toColumns = ArrayList<String>()
                        // filter keeps the order of list, so the from and to columns stay paired
                        // at the same positions.
                        val matching = list.filter { (it as ForeignKeyColumn).id == id }
                        for (column in matching) {
                            fromColumns.add((column as ForeignKeyColumn).from)
                            toColumns.add(column.to)
                        }
                        // The referenced table and the on_delete and on_update actions come from
                        // the seq 0 row that opens the key.
                        add(ForeignKey(stmt.getText(tableIndex), stmt.getText(onDeleteIndex), stmt.getText(onUpdateIndex), fromColumns, toColumns))
                    }
                }
            }

            val indicesStatement = connection.prepare("PRAGMA index_list(`$tableName`)")
            val indices: Set<IndexInfo>? = indicesStatement.use { stmt ->
                val nameIndex = StorageUtils.columnIndex(stmt, "name")
                val originIndex = StorageUtils.columnIndex(stmt, "origin")
                val uniqueIndex = StorageUtils.columnIndex(stmt, "unique")
                if (nameIndex == -1 || originIndex == -1 || uniqueIndex == -1) {
                    return@use null
                }
                buildSet<IndexInfo> {
                    while (stmt.step()) {
                        // Only indexes whose origin is "c" (made by CREATE INDEX) are kept; those
                        // made by UNIQUE or PRIMARY KEY constraints are skipped.
                        if (stmt.getText(originIndex) != "c") {
                            continue
                        }
                        // If any single index cannot be read, the whole index set becomes null.
                        // The same happens when an expected column is missing.
                        val index = ForeignKeyInfo.readIndex(connection, stmt.getText(nameIndex), stmt.getLong(uniqueIndex) == 1L) ?: return@use null
                        add(index)
                    }
                }
            }
            // columns and foreignKeys are never null but may be empty. indices is null when the
            // index read was abandoned.
            return TableInfo(tableName, columns, foreignKeys, indices)
        }

        @JvmStatic
        fun requestMediaPermissions(context: Context) {
            // Requests only when at least one of the three media permissions is missing. The
            // context must be an ActivityHost.
            if (!AppUtils.hasPermission(context, "android.permission.READ_MEDIA_IMAGES") || !AppUtils.hasPermission(context, "android.permission.READ_MEDIA_VIDEO") || !AppUtils.hasPermission(context, "android.permission.READ_MEDIA_AUDIO")) {
                // Throws ClassCastException when the context is not an ActivityHost.
                val permissionHelper = (context as ActivityHost).getPermissionHelper()
                val storagePermissions = AppUtils.getStoragePermissions()
                val adCache = AdCache(context, 1)
                // The request asks for the list from getStoragePermissions, not the three names
                // checked above, with request code 10002 and a new AdCache built from the same
                // context.
                permissionHelper.requestPermissions(storagePermissions, 10002, adCache)
            }
        }
    }
}
