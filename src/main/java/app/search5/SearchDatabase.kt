/*
 * Opens an ObjectBox store named dbName under the app's files directory and exposes one Box per
 * search entity for direct queries. Construction opens the store at once. If opening fails, the
 * database files are deleted and opening is tried one more time, so unreadable files are replaced
 * by an empty database instead of failing outright. deleteDatabase and getDatabaseSizeOnDisk work
 * whether or not a store was opened. deleteDatabase locks on the class object, so deletions from
 * different instances never overlap.
 */
package app.search5

import android.content.Context
import android.util.Log
import io.branch.search.sesame_lite.internal.CachedAlias
import io.branch.search.sesame_lite.internal.CachedLink
import io.branch.search.sesame_lite.internal.ContactActions
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.SearchMoreTemplate
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.branch.search.sesame_lite.internal.ShortcutUsage
import io.objectbox.BoxStore
import kotlin.jvm.internal.Ref
import io.objectbox.Box
import io.objectbox.kotlin.query
import io.objectbox.query.QueryBuilder
import app.util3.CommonUtils
import java.io.File

class SearchDatabase(private val context: Context, private val dbName: String) {

    companion object {}

    /**
     * Stays uninitialized if both open attempts fail; reading it or any box afterwards throws
     * UninitializedPropertyAccessException.
     */
    lateinit var store: BoxStore

    // DAO-style direct box access
    internal lateinit var shortcutBox: Box<ShortcutEntity>
    internal lateinit var usageBox: Box<ShortcutUsage>
    internal lateinit var contactActionsBox: Box<ContactActions>
    internal lateinit var searchAliasBox: Box<SearchAlias>
    internal lateinit var searchMoreTemplatesBox: Box<SearchMoreTemplate>
    internal lateinit var cachedLinkBox: Box<CachedLink>
    internal lateinit var cachedAliasBox: Box<CachedAlias>

    init {
        val startTime = System.nanoTime()
        // The counter starts at 1, and the same object is carried through openStore's recursive
        // retry.
        openStore(Ref.IntRef().apply { element = 1})
        val elapsed = System.nanoTime() - startTime
        L.DEBUG("SSML-Database") { "Finished initializing DB: elapsed=${formatDurationMs(elapsed)}" }
    }

    /** The stored shortcuts of one package for one user. */
    internal fun findShortcuts(packageName: String, userSerial: Long): List<ShortcutEntity> =
        shortcutBox.query {
            equal(ShortcutEntitySchema.packageNameProperty, packageName, QueryBuilder.StringOrder.CASE_SENSITIVE)
            equal(ShortcutEntitySchema.userSerialProperty, userSerial)
        }.use { it.find() }

    /** Deletes the database file and all associated data. */
    fun deleteDatabase(): Boolean {
        synchronized<Boolean>(SearchDatabase::class.java) {
            // With no store on this instance, files are deleted by directory and name, but only if
            // no store elsewhere has that database open.
            if (!this::store.isInitialized) {
                val baseDir = File(context.filesDir, "objectbox")
                if (BoxStore.isDatabaseOpen(baseDir, dbName)) {
                    throw IllegalStateException("Cannot delete files: store is still open")
                }
                return BoxStore.deleteAllFiles(baseDir, dbName)
            }
            if (!store.isClosed) {
                store.close()
            }
            return store.deleteAllFiles()
        }
    }

    private fun openStore(n: Ref.IntRef) {
        lateinit var openError: Throwable
        try {
            val isInit = this::store.isInitialized
            val isClosed = isInit && store.isClosed
            L.DEBUG("SSML-Database") { "Initializing DB store: isInit=$isInit, isClosed=$isClosed" }

            // An open store is kept as it is, while a closed one is replaced by a newly built
            // store.
            if (isInit && !isClosed) {
                L.DEBUG("SSML-Database") { "Skipping re-init" }
                return
            }

            L.DEBUG("SSML-Database") { "Creating new store and box: attempt=${n.element}" }

            // Create or open the store
            store = CommonUtils.buildSearchSchema().also {
                // set context and desired name, then build the store
                it.androidContext(context)
                it.name(dbName)
            }.build()

            // If a boxFor call throws here, store is already assigned and open; on the retry path,
            // deleteDatabase closes it before removing the files.
            shortcutBox = store.boxFor(ShortcutEntity::class.java)
            usageBox = store.boxFor(ShortcutUsage::class.java)
            contactActionsBox = store.boxFor(ContactActions::class.java)
            searchAliasBox = store.boxFor(SearchAlias::class.java)
            searchMoreTemplatesBox = store.boxFor(SearchMoreTemplate::class.java)
            cachedLinkBox = store.boxFor(CachedLink::class.java)
            cachedAliasBox = store.boxFor(CachedAlias::class.java)





            // Return immediately :)
            return
        } catch (e: Throwable) {
            openError = e
        }

        L.EXCEPTION("SSML-Database", openError) { "Failed to open DB file $dbName" }

        // After the first failure the counter becomes 2, which is below 3, so the files are
        // deleted and a second attempt runs. A second failure makes it 3, and the method returns
        // with the error only logged. A failed delete still leads to the retry.
        if ((++n.element) < 3) {
            val deleted = try {
                deleteDatabase()
            } catch (deleteError: Throwable) {
                L.EXCEPTION("SSML-Database", deleteError) { "Failed to delete DB file $dbName" }
                false
            }

            L.DEBUG("SSML-Database") { "Deleted database $dbName: success=$deleted" }
            openStore(n)
        }
    }

    fun getDatabaseSizeOnDisk(): Long {
        try {
            // Returns -1 on any thrown error, and also when there is neither an open store nor a
            // database directory.
            if (this::store.isInitialized && !store.isClosed) {
                return store.dbSizeOnDisk
            }

            val anDbFilesDir = File(context.filesDir, "objectbox${File.separatorChar}$dbName")
            if (anDbFilesDir.exists() && anDbFilesDir.isDirectory) {
                // Sums only files directly inside the directory, so an empty directory gives 0,
                // and a failed listing gives -1.
                return anDbFilesDir.listFiles()?.map { it.length() }?.sum() ?: -1L
            }
        } catch (t: Throwable) {
            Log.e("SSML-Database", null, t)
        }

        return -1L
    }
}
