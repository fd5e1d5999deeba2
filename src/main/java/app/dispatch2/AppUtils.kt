/*
 * Collects unrelated static helpers behind an abstract class whose companion exposes them to Java
 * callers, covering permission prompts, protocol encoding, range checks, stream copying,
 * sort-script configuration, event tracking, Room and SQLite access, and image views. The
 * file-level suppression lets the code reach members that Kotlin visibility would normally hide,
 * such as the Guava executor wrapper and the Room transaction element. The instance side only
 * forwards createClient to buildClient, which a subclass must override. Most helpers stand alone,
 * but encodeProtocols builds on filterProtocolNames and requestPermissions falls back to
 * showPermissionDialog.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dispatch2

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.database.Cursor
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.widget.ImageView
import api.ConnectionCallbacks
import api.ConnectionFailedListener
import api.ConnectionHandle
import app.cache.base.InstallationIds
import app.cache.base.SearchHistoryClickEvent
import app.imageloader.BitmapResult
import app.imageloader.RequestConstants
import app.overlay.SearchUtils
import app.permission2.PermissionHandler
import app.permission2.PermissionResultCallback
import app.privacy.MultiClickListener
import app.probe.TaskProbeB
import app.search.config2.SearchPrefs
import app.tracking.SuggestionLoader
import app.workflow.storage.WorkflowFileManager
import app.js.engine.ClientRequest
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import okio.Buffer
import com.google.firebase.components.ComponentContainer
import com.google.common.util.concurrent.ListeningExecutorService
import com.google.common.util.concurrent.MoreExecutors
import com.mi.appfinder.ui.globalsearch.searchPage.sort.bean.Config
import com.mi.appfinder.ui.globalsearch.searchPage.sort.bean.SortScriptConfig
import com.xiaomi.debug.DialogClickListener
import dialog.DialogHelper
import okhttp3.Protocol
import json.ConfigStringUtil
import logging.Logger
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteQuery
import java.io.BufferedReader
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

abstract class AppUtils {
    /**
     * Default that subclasses must override, because createClient always ends here and this body
     * only throws.
     */
    open fun buildClient(
        context: Context, looper: Looper, clientSettings: ComponentContainer?, options: Any?, connectionCallbacks: ClientRequest?, failedListener: ClientRequest?
    ): ConnectionHandle {
        throw UnsupportedOperationException("buildClient must be implemented")
    }

    /**
     * The casts pass null through, but a non-null callback that is not a ClientRequest raises
     * ClassCastException before buildClient runs.
     */
    open fun createClient(
        context: Context, looper: Looper, clientSettings: ComponentContainer?, options: Any?, connectionCallbacks: ConnectionCallbacks?, failedListener: ConnectionFailedListener?
    ): ConnectionHandle = this.buildClient(context, looper, clientSettings, options, connectionCallbacks as ClientRequest?, failedListener as ClientRequest?)

    companion object {
        @JvmStatic
        fun requestPermissions(
            context: Context,
            permissionHandler: PermissionHandler,
            onGranted: Runnable,
            onDenied: Runnable,
            showRationale: Boolean,
            vararg permissions: String
        ) {
            // Keeps only the permissions not yet granted, so asking for CAMERA and READ_SMS when
            // CAMERA is held leaves just READ_SMS.
            val needed = mutableListOf<String>().apply {
                permissions.forEach { if (!permissionHandler.isPermissionGranted(it)) add(it) }
            }.toTypedArray()

            if (needed.isNotEmpty()) {
                // A system request is made only when every missing permission reports a rationale;
                // if even one does not, no request is sent and onDenied runs, after the
                // explanatory dialogs when showRationale is set.
                if (needed.all { permissionHandler.shouldShowRationale(it) }) {
                    permissionHandler.requestPermissions(needed, PermissionResultCallback(onGranted, onDenied))
                } else {
                    if (showRationale) needed.forEach { showPermissionDialog(context, it) }
                    onDenied.run()
                }
            } else {
                // Nothing was missing, including the case of an empty permissions list, so success
                // is reported without any prompt.
                onGranted.run()
            }
        }

        @JvmStatic
        fun showPermissionDialog(context: Context, permission: String) {
            Log.d("PermissionHelper", "showPermissionDialog")
            val resources = context.resources
            // Both location permissions share one message, and the three media permissions plus
            // WRITE_EXTERNAL_STORAGE share the storage message.
            val description = when (permission) {
                "android.permission.CAMERA" -> resources.getString(R.string.permission_camera_dialog_msg)
                "android.permission.READ_SMS" -> resources.getString(R.string.permission_sms_dialog_msg)
                "android.permission.RECORD_AUDIO" -> resources.getString(R.string.permission_record_audio_dialog_msg)
                "android.permission.READ_CONTACTS" -> resources.getString(R.string.permission_contacts_dialog_msg)
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" ->
                    resources.getString(R.string.permission_location_dialog_msg)
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.WRITE_EXTERNAL_STORAGE" ->
                    resources.getString(R.string.permission_storage_dialog_msg)
                else -> null
            }

            // An unlisted permission maps to null, which TextUtils.isEmpty treats as empty, so no
            // dialog appears for it.
            if (!TextUtils.isEmpty(description)) {
                DialogHelper.INSTANCE.showDialog(
                    context, "", description,
                    resources.getString(R.string.how_to_turn_on_permission),
                    MultiClickListener(context, 3),
                    resources.getString(R.string.grant_permission),
                    DialogClickListener(2)
                )
            }
        }

        // Drops HTTP_1_0 by identity and keeps the order of the rest, turning each into its OkHttp
        // protocol string, for example HTTP_1_1 and HTTP_2 become "http/1.1" and "h2".
        @JvmStatic
        fun filterProtocolNames(protocols: List<Protocol>): java.util.ArrayList<String> {
            val filtered = mutableListOf<Protocol>()
            for (protocol in protocols) {
                if (protocol !== Protocol.HTTP_1_0) {
                    filtered.add(protocol)
                }
            }

            val names = java.util.ArrayList<String>(filtered.size)
            for (protocol in filtered) {
                names.add(protocol.toString())
            }
            return names
        }

        // For HTTP_1_1 and HTTP_2 the result is 12 bytes: 8, the eight bytes of "http/1.1", then 2
        // and "h2".
        @JvmStatic
        fun encodeProtocols(protocols: List<Protocol>): ByteArray {
            val buffer = Buffer()

            // Each name is written as a length byte followed by its UTF-8 text
            for (protocolName in filterProtocolNames(protocols)) {
                // The prefix is the character count, which matches the byte count only for ASCII
                // names, and writeByte keeps just the low eight bits of it.
                buffer.writeByte(protocolName.length)
                buffer.writeUtf8(protocolName)
            }
            return buffer.readByteArray(buffer.size)
        }

        // Bounds are checked before ordering, so start -1, end 3, size 5 raises
        // IndexOutOfBoundsException, while start 4, end 2, size 5 raises IllegalArgumentException;
        // equal indices pass as an empty range.
        @JvmStatic
        fun checkStartEndIndex(startIndex: Int, endIndex: Int, size: Int) {
            if (startIndex < 0 || endIndex > size) {
                throw IndexOutOfBoundsException("startIndex: " + startIndex + ", endIndex: " + endIndex + ", size: " + size)
            }
            if (startIndex > endIndex) {
                throw IllegalArgumentException("startIndex: $startIndex > endIndex: $endIndex")
            }
        }

        // Same rules as checkStartEndIndex under the from/to naming.
        @JvmStatic
        fun checkFromToIndex(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size)
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        // Copies until read returns -1 and neither closes nor flushes either stream; 20000 bytes
        // arrive as chunks of 8192, 8192 and 3616 and return 20000.
        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(inputStream: InputStream, out: OutputStream): Long {
            val buffer = ByteArray(8192)
            var read = inputStream.read(buffer)
            var total = 0L
            while (read >= 0) {
                out.write(buffer, 0, read)
                total = total + read.toLong()
                read = inputStream.read(buffer)
            }
            return total
        }

        @JvmStatic
        fun updateJsConfig(jsConfig: String) {
            try {
                // With no Gson instance the config stays null, the path becomes empty and the
                // method returns without touching preferences.
                val sortScriptConfig: SortScriptConfig? = ConfigStringUtil.gson?.let {
                    try {
                        it.fromJson(jsConfig, SortScriptConfig::class.java)
                    } catch (e: java.lang.Exception) {
                        if (SearchUtils.isLogcatEnabled()) {
                            e.printStackTrace()
                        }
                        // Rethrown so the outer catch logs the failure as well.
                        throw e
                    }
                }

                val path = sortScriptConfig?.path ?: ""
                if (TextUtils.isEmpty(path)) {
                    return
                }
                Logger.i("JSDownLoader", "update js config, path: $path")
                // The stored strategy integer, default 1, is turned into text because config
                // groups are compared as strings, so strategy 1 matches group "1".
                val localGroup = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("sort_strategy", 1).toString()
                Logger.i("JSDownLoader", "update js config, local group: $localGroup")

                // Only the first entry with that group is used, and if none matches the previously
                // stored md5 and URL are left unchanged.
                val target: Config? = sortScriptConfig?.config?.firstOrNull { cfg -> cfg.group == localGroup }

                target?.let { cfg ->
                    val md5 = cfg.md5
                    SearchPrefs.getPrefs().putString("sortScriptMd5", md5)
                    // The path and file name are joined as is, so "scripts/" and "sort.js" give
                    // "scripts/sort.js"; any separator must already be in the path.
                    val url = path + cfg.file
                    SearchPrefs.getPrefs().putString("sortScriptUrl", url)
                }
            } catch (e: Throwable) {
                Logger.e("JSDownLoader", "update js config failed, error: " + e.message)
            }
        }

        @JvmStatic
        fun allZero(values: IntArray?): Boolean {
            // Null or empty input counts as not all zero, so [] gives false, [0, 0] gives true and
            // [0, 1] gives false.
            if (values == null || values.isEmpty()) return false
            return values.all { it == 0 }
        }

        @JvmStatic
        fun wrapWithListener(executor: Executor, listener: com.google.common.util.concurrent.AbstractFuture<*>): Executor {
            // The direct executor is returned as is, so the listener is not attached to it.
            if (executor === MoreExecutors.directExecutor()) return executor
            // Any other executor is wrapped so that the listener future is tied to what the
            // executor does with its tasks.
            return com.google.common.util.concurrent.RejectionPropagatingExecutor(executor, listener)
        }

        @JvmStatic
        fun toListeningExecutorService(executorService: ExecutorService): ListeningExecutorService {
            // Guava's decorator keeps a scheduled service scheduled and returns a listening one as is.
            return if (executorService is ScheduledExecutorService) {
                MoreExecutors.listeningDecorator(executorService)
            } else {
                MoreExecutors.listeningDecorator(executorService)
            }
        }

        @JvmStatic
        fun setDrawableTint(drawable: Drawable, tintColor: Int) = drawable.setTint(tintColor)

        @JvmStatic
        fun isDalvikVm() = "Dalvik" == System.getProperty("java.vm.name")

        @JvmStatic
        fun trackSearchHistoryClick(type: Int) {
            // The click type is stored in the event's secondary map under "type" before the event
            // is reported.
            val event = SearchHistoryClickEvent("search_history_click")
            (event.secondary as HashMap<String, Any>).put("type", type)
            event.report()
        }

        @JvmStatic
        fun trackSuggestionClick(query: String?, suggestion: String?, position: Int?) {
            val event = TaskProbeB("suggestion_click")
            // Null arguments are sent as empty strings, and the position is sent as its decimal
            // text, so 3 becomes "3".
            event.putParam("query", query ?: "")
            event.putParam("suggestion", suggestion ?: "")
            event.putParam("position", position?.toString() ?: "")
            event.putParam("search_session_id", InstallationIds.getSearchSessionId(false))
            event.report()
        }

        @JvmStatic
        fun trackLocalRagResultClick(chunkType: String) {
            val event = TaskProbeB("local_rag_result_click")
            event.putParam("chunk_type", chunkType)
            event.putParam("search_session_id", InstallationIds.getSearchSessionId(false))
            event.report()
        }

        @JvmStatic
        fun dpToPx(dp: Int, context: Context): Int {
            val resources: Resources = context.resources
            val metrics: DisplayMetrics = resources.displayMetrics
            // Adding 0.5 before truncation rounds to the nearest pixel for positive values: 16 dp
            // at density 2.625 gives 42.5, reported as 42.
            val px: Float = (dp.toFloat() * metrics.density + 0.5f)
            return px.toInt()
        }

        @JvmStatic
        fun queryCursor(db: RoomDatabase, query: SupportSQLiteQuery): Cursor {
            // Runs without a cancellation signal, so the query cannot be cancelled through this
            // call.
            return db.query(query, null)
        }

        @JvmStatic
        fun readLinesFromFile(manager: WorkflowFileManager, name: String): List<String> {
            // A missing file yields an empty list instead of an exception.
            val file = manager.directory.resolve(name)
            val validFile = file.takeIf { it.exists() }
            return validFile?.let { f ->
                WorkflowFileManager.openReader(f).use { reader ->
                    val lines = ArrayList<String>()
                    // Lines come back without their terminators, and use closes the reader whether
                    // reading succeeds or fails.
                    BufferedReader(reader, 8192).forEachLine { lines.add(it) }
                    lines
                }
            } ?: emptyList()
        }

        @JvmStatic
        fun isMediaStoreUri(uri: Uri?) = uri?.scheme == "content" && uri?.authority == "media"

        // Chooses the coroutine context in which Room queries should run.
        @JvmStatic
        suspend fun getQueryContext(database: RoomDatabase): CoroutineContext {
            return if (database.inCompatibilityMode()) {
                // In compatibility mode, calling this from a context that holds a transaction element
                // returns that transaction's dispatcher.
                val element = coroutineContext[androidx.room.TransactionElement.Key]
                if (element != null) {
                    return element.transactionDispatcher
                }
                database.getQueryContext()
            } else {
                // Outside compatibility mode the database's own coroutine scope supplies the
                // context.
                database.getCoroutineScope().coroutineContext
            }
        }

        @JvmStatic
        fun dropFtsSyncTriggers(connection: SQLiteConnection) {
            // Names are gathered first and triggers dropped afterwards, so the SELECT statement is
            // closed before any DROP runs on the same connection.
            val triggers = mutableListOf<String>()
            val statement = connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'")

            try {
                while (statement.step()) {
                    triggers.add(statement.getText(0))
                }
            } catch (e: Throwable) {
                // On a failure the statement is closed in the finally block and the original error
                // is rethrown, so the close below runs only on success.
                try {
                    throw e
                } finally {
                    statement.close()
                }
            }

            statement.close()

            for (trigger in triggers) {
                // The prefix match is case-sensitive, and triggers with other names are kept.
                if (trigger.startsWith("room_fts_content_sync_", false)) {
                    com.bumptech.glide.c_2.execSQL("DROP TRIGGER IF EXISTS $trigger", connection)
                }
            }
        }

        @JvmStatic
        fun isProbablyUtf8(buffer: Buffer): Boolean {
            return try {
                val prefix = Buffer()
                // Copies at most 64 bytes into a separate buffer, so the caller's buffer is read
                // but not consumed.
                buffer.copyTo(prefix, 0L, minOf(buffer.size, 64L))
                // Inspects at most 16 code points of the first 64 bytes
                repeat(16) {
                    // Text shorter than 16 code points that passes the check counts as UTF-8, and
                    // so does an empty buffer.
                    if (prefix.exhausted()) return true
                    val codePoint = prefix.readUtf8CodePoint()
                    // Tabs and newlines are allowed because they are whitespace, while a byte such
                    // as 0x01 is a control character that is not whitespace and gives false.
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                true
            } catch (e: EOFException) {
                // An EOFException while decoding a code point yields false.
                false
            }
        }

        @JvmStatic
        fun setImageResult(target: ImageView, context: Context, result: BitmapResult) {
            val oldDrawable = target.drawable
            // The old animation is stopped before the old drawable is handed to the replacement
            // built below.
            if (oldDrawable is Animatable) {
                (oldDrawable as Animatable).stop()
            }

            val newDrawable = RequestConstants(
                context,
                result.bitmap,
                oldDrawable,
                result.source
            )
            target.setImageDrawable(newDrawable)
        }

        @JvmStatic
        fun setDrawableAndStart(target: ImageView, drawable: Drawable?) {
            target.setImageDrawable(drawable)
            // Reads the drawable back from the view, so a null drawable or one that is not
            // Animatable is set without being started.
            if (target.drawable is Animatable) {
                (target.drawable as Animatable).start()
            }
        }

        // Runs block on a Room connection in a suspending way; readOnly is passed through and the
        // third argument is fixed to false.
        @JvmStatic
        suspend fun executeTransactionSuspending(database: RoomDatabase, readOnly: Boolean, block: Function1<Any?, Any?>): Any? =
            performSuspending(database, readOnly, false) { connection -> block.invoke(connection) }

        /** Runs block on a connection of db, off the main thread, in a transaction when requireOpen is set. */
        @JvmStatic
        fun executeTransaction(db: RoomDatabase, inImmediate: Boolean, requireOpen: Boolean, block: Function1<SQLiteConnection, Any?>): Any? =
            performBlocking(db, inImmediate, requireOpen) { connection -> block.invoke(connection) }
    }
}
