/*
 * Bundles several unrelated deferred jobs behind one Callable. call() switches on type and casts
 * target and argument to whatever that branch needs. The general constructor accepts any type. The
 * Context and SentryAndroidOptions constructor fixes type 10, storing the options as target and
 * the context as argument. Branches return different things: a shortcut row, a Boolean, bytes, a
 * singleton, a Lottie result or null. Callers must therefore know which type they built, since
 * nothing is shared between branches.
 */
package app.task

import ads_mobile_sdk.MessageBuilders
import android.content.Context
import android.database.Cursor
import android.net.Uri
import androidx.work.impl.WorkDatabase_Impl
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieAnimationView
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.datasource.DataSourceBitmapLoader
import configstore.ConfigStore
import configstore.ConfigValues
import errors.ElfException
import io.branch.search.sesame_lite.internal.ShortcutEntity
import java.nio.charset.StandardCharsets
import io.sentry.SentryEnvelope
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.SentryEvent
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.concurrent.Callable
import io.objectbox.query.QueryBuilder
import app.finder.json.ComponentHost
import remoteconfig.ConfigHelper
import remoteconfig.FetchConfig
import app.search5.ShortcutEntitySchema
import app.service.ServiceHandler
import support.RetryResult
import androidx.work.ListenableWorker.Result.Retry
import androidx.work.ListenableWorker.Result.Success
import androidx.work.Logger
import workimpl.ResultFailure
import workimpl.ResultRescheduled
import workimpl.ResultSuccess
import workimpl.WorkResultType
import app.js.coroutine.WorkSpecKeys
import app.js.coroutine.WorkTags
import workmodel.DeleteProgressStatement
import app.dispatch5.SizeQuirks

/**
 * Names the ObjectBox box of shortcut rows that branch 1 queries.
 */
private typealias EntityBox = io.objectbox.Box<ShortcutEntity>

/**
 * Runs one of several deferred operations, selected by [type], on [target] with [argument].
 */
class DispatchTask : Callable<Any?> {
    /**
     * Selects the branch in call(). Types 0 to 11 each have their own branch, and any other value
     * takes the ComponentHost path. Target and argument must fit that branch's casts, or call()
     * throws ClassCastException.
     */
    val type: Int
    // In most branches this is the object acted on, and argument is its input. The class each one
    // must be is set by the casts in the matching branch.
    val target: Any?
    val argument: Any?

    constructor(type: Int, target: Any?, argument: Any?) {
        this.type = type
        this.target = target
        this.argument = argument
    }

    // options go into target and the context into argument, matching the casts in branch 10.
    constructor(context: Context, options: SentryAndroidOptions) {
        this.type = 10
        this.argument = context
        this.target = options
    }

    // The file write in branch 3 and the serializers in branches 7 to 9 are the steps that can
    // raise IOException.
    @Throws(IOException::class)
    override fun call(): Any? {
        return when (this.type) {

            // Delegates to SizeQuirks.create with the argument as a Context and returns its result
            // unchanged.
            0 -> {
                (target as SizeQuirks).create(argument as Context)
            }

            1 -> {
                val builder = (target as EntityBox).query()
                // Only active rows (deactivatedOn below 0) of type "app_component" with this shortcut's
                // group id match: the app that a link belongs to.
                builder.equal(ShortcutEntitySchema.typeProperty, "app_component", QueryBuilder.StringOrder.CASE_SENSITIVE)
                val shortcut = argument as ShortcutEntity
                builder.equal(ShortcutEntitySchema.groupIdProperty, shortcut.groupId, QueryBuilder.StringOrder.CASE_SENSITIVE)
                // A negative userSerial drops the user filter, so a row for any user can match.
                if (shortcut.userSerial >= 0L) {
                    builder.equal(ShortcutEntitySchema.userSerialProperty, shortcut.userSerial)
                }
                builder.less(ShortcutEntitySchema.deactivatedOnProperty, 0L)
                // use closes the built Query once findFirst returns. findFirst returns null when
                // no row matches.
                builder.build().use { it.findFirst() }
            }

            // Stores a fixed 60-second fetch timeout together with the fetch config's minimum
            // interval. commit writes synchronously. Holding metadata.lock keeps the pair from
            // interleaving with other code that takes the same lock. The branch returns null.
            2 -> {
                val config = target as ConfigHelper
                val fetchConfig = argument as FetchConfig
                val metadata = config.metadata
                synchronized(metadata.lock) {
                    val editor = metadata.preferences.edit()
                    editor.putLong("fetch_timeout_in_seconds", 60L)
                        .putLong("minimum_fetch_interval_in_seconds", fetchConfig.minimumFetchIntervalInSeconds)
                        .commit()
                }
                null
            }

            // Mode 0 is MODE_PRIVATE, which truncates, so each call replaces the whole file with
            // the values' JSON in UTF-8. Locking on fileStore keeps two writes from mixing. The
            // stream is closed even if the write throws.
            3 -> {
                val configStore = target as ConfigStore
                val values = argument as ConfigValues
                val fileStore = configStore.fileStore
                synchronized(fileStore) {
                    val stream: FileOutputStream = fileStore.context.openFileOutput(fileStore.fileName, 0)
                    try {
                        stream.write(values.json.toString().toByteArray(charset("UTF-8")))
                    } finally {
                        stream.close()
                    }
                }
                null
            }

            4 -> {
                // Applies the outcome of a finished worker; the result tells whether it has to run again.
                var rescheduled = false
                val outcome = target as WorkResultType
                val keys = argument as WorkSpecKeys
                val id = keys.workSpecId
                val workSpecDao = keys.workSpecDao
                // A success outcome reads the state first, then deletes the worker's progress row
                // inside a transaction. It then acts on the state it read before that delete.
                if (outcome is ResultSuccess) {
                    val result = outcome.result
                    val prevStatus = workSpecDao.getState(id)
                    val progressDao = keys.workDatabase.progressDao()
                    val database = progressDao.database as WorkDatabase_Impl
                    database.assertNotSuspendingTransaction()
                    val deleteStatement = progressDao.deleteStatement
                    // The acquired statement belongs to the shared delete statement. It is
                    // released in the outer finally even when the transaction throws.
                    val statement = deleteStatement.acquire()
                    statement.bindString(1, id)
                    try {
                        database.beginTransaction()
                        try {
                            statement.executeUpdateDelete()
                            database.setTransactionSuccessful()
                        } finally {
                            database.endTransaction()
                        }
                    } finally {
                        deleteStatement.release(statement)
                    }
                    // State 0 changes nothing and returns false. State 2 applies the worker's
                    // result. Any other state that RetryResult does not treat as finished is
                    // rescheduled with -512 and returns true.
                    if (prevStatus != 0) {
                        if (prevStatus == 2) {
                            val workSpec = keys.workSpec
                            val description = keys.workDescription
                            if (result is Success) {
                                Logger.get().info(WorkTags.tag, "Worker result SUCCESS for $description")
                                // Periodic work is reset rather than moved to a final state. The
                                // same holds for failure below.
                                if (workSpec.isPeriodic()) {
                                    keys.resetPeriodic()
                                } else {
                                    // Non-periodic success stores state 3 and the output. It then
                                    // checks each dependent in state 5 and moves it to state 1
                                    // only when no prerequisite is outside state 2. For example, a
                                    // dependent with one prerequisite still in state 1 gets a
                                    // count that is not zero and stays where it is.
                                    workSpecDao.setState(3, id)
                                    workSpecDao.setOutput(id, result.outputData)
                                    // One timestamp is shared by all dependents enqueued in this
                                    // pass.
                                    val now = System.currentTimeMillis()
                                    val dependencyDao = keys.dependencyDao
                                    for (depId in dependencyDao.getDependents(id)) {
                                        if (workSpecDao.getState(depId) == 5) {
                                            val query = androidx.room.RoomSQLiteQuery.acquire(
                                                "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)",
                                                1
                                            )
                                            query.bindString(1, depId)
                                            val dependencyDatabase = dependencyDao.database as WorkDatabase_Impl
                                            dependencyDatabase.assertNotSuspendingTransaction()
                                            val cursor: Cursor = dependencyDatabase.query(query, null)
                                            val enqueue = try {
                                                // An empty cursor counts as false, so that dependent
                                                // is not enqueued. The cursor and query are freed
                                                // either way.
                                                cursor.moveToFirst() && cursor.getInt(0) != 0
                                            } finally {
                                                cursor.close()
                                                query.release()
                                            }
                                            if (enqueue) {
                                                Logger.get().info(
                                                    WorkTags.tag,
                                                    "Setting status to enqueued for " + depId
                                                )
                                                workSpecDao.setState(1, depId)
                                                workSpecDao.setLastEnqueueTime(now, depId)
                                            }
                                        }
                                    }
                                }
                            } else if (result !is Retry) {
                                // Any result that is neither Success nor Retry is
                                // treated as a failure.
                                Logger.get().info(WorkTags.tag, "Worker result FAILURE for $description")
                                if (workSpec.isPeriodic()) {
                                    keys.resetPeriodic()
                                } else {
                                    keys.setFailed(result)
                                }
                            } else {
                                Logger.get().info(WorkTags.tag, "Worker result RETRY for $description")
                                // A Retry result reschedules with -256, and the branch returns
                                // true.
                                keys.reschedule(-256)
                                rescheduled = true
                            }
                        } else if (!RetryResult.isFinished(prevStatus)) {
                            keys.reschedule(-512)
                            rescheduled = true
                        }
                    }
                } else if (outcome is ResultFailure) {
                    // A failure outcome marks the work failed without reading its state or
                    // deleting progress. It returns false.
                    keys.setFailed(outcome.result)
                } else {
                    if (outcome !is ResultRescheduled) {
                        // Any outcome that is not one of the three known subclasses throws here.
                        throw ElfException('\u0000', 20)
                    }
                    val reason = outcome.reason
                    val workStatus = workSpecDao.getState(id)
                    // State 0 or a finished state only logs and returns false. Any other state
                    // goes back to state 1 with the stop reason and is passed -1L through
                    // markScheduled. The branch then returns true.
                    if (workStatus == 0 || RetryResult.isFinished(workStatus)) {
                        Logger.get().debug(
                            WorkTags.tag,
                            MessageBuilders.r("Status for ", id, " is ").append(RetryResult.stateName(workStatus))
                                .append(" ; not doing any work").toString()
                        )
                    } else {
                        Logger.get().debug(
                            WorkTags.tag,
                            MessageBuilders.r("Status for ", id, " is ").append(RetryResult.stateName(workStatus))
                                .append("; not doing any work and rescheduling for later execution").toString()
                        )
                        workSpecDao.setState(1, id)
                        workSpecDao.setStopReason(id, reason)
                        workSpecDao.markScheduled(-1L, id)
                        rescheduled = true
                    }
                }
                // True only when one of the three rescheduling paths above ran.
                rescheduled
            }

            5 -> {
                // Calls DataSourceBitmapLoader's static helper with the byte array and returns its
                // result. Branch 6 does the same with a Uri.
                DataSourceBitmapLoader.c(target as DataSourceBitmapLoader, argument as ByteArray)
            }

            6 -> {
                DataSourceBitmapLoader.a(target as DataSourceBitmapLoader, argument as Uri)
            }

            7 -> {
                val serializer = target as io.sentry.JsonSerializer
                val envelope = argument as SentryEnvelope
                // Branches 7 to 9 differ only in what they serialize. Each writes UTF-8 JSON into
                // memory and returns the bytes, and use closes both the writer and the stream.
                ByteArrayOutputStream().use { stream ->
                    BufferedWriter(OutputStreamWriter(stream, StandardCharsets.UTF_8)).use { writer ->
                        serializer.serialize(envelope, writer)
                        stream.toByteArray()
                    }
                }
            }

            8 -> {
                val serializer = target as io.sentry.JsonSerializer
                val event = argument as SentryEvent
                ByteArrayOutputStream().use { stream ->
                    BufferedWriter(OutputStreamWriter(stream, StandardCharsets.UTF_8)).use { writer ->
                        serializer.serialize(event, writer)
                        stream.toByteArray()
                    }
                }
            }

            9 -> {
                val serializer = target as io.sentry.JsonSerializer
                val report = argument as io.sentry.clientreport.ClientReport
                ByteArrayOutputStream().use { stream ->
                    BufferedWriter(OutputStreamWriter(stream, StandardCharsets.UTF_8)).use { writer ->
                        serializer.serialize(report, writer)
                        stream.toByteArray()
                    }
                }
            }

            10 -> {
                val context = argument as Context
                val options = target as SentryAndroidOptions
                // Double-checked creation of the shared DeviceInfoHolder. The outer check skips
                // the lock once the holder exists. The inner check stops two threads from both
                // building one. The singleton keeps the application context rather than the one
                // passed in, and every call returns that same instance.
                if (io.sentry.android.core.DeviceInfoHolder.instance == null) {
                    synchronized(io.sentry.android.core.DeviceInfoHolder::class.java) {
                        if (io.sentry.android.core.DeviceInfoHolder.instance == null) {
                            io.sentry.android.core.DeviceInfoHolder.instance = io.sentry.android.core.DeviceInfoHolder(
                                context.applicationContext, options
                            )
                        }
                    }
                }
                io.sentry.android.core.DeviceInfoHolder.instance
            }

            11 -> {
                val animationView = target as LottieAnimationView
                val assetName = argument as String
                if (true) { // the view's cacheComposition: Lottie keeps it private; on by default and never turned off here
                    // The key is the asset name prefixed with "asset_". For example, "anim.json"
                    // becomes "asset_anim.json", so repeated loads of one asset share a cached
                    // composition.
                    val cacheKey = "asset_$assetName"
                    LottieCompositionFactory.fromAssetSync(animationView.context, assetName, cacheKey)
                } else {
                    LottieCompositionFactory.fromAssetSync(animationView.context, assetName, null)
                }
            }

            else -> {
                // This serves any type outside 0 to 11. target must be a ComponentHost whose
                // primary is a ServiceHandler and whose source is a String. The argument list is
                // handed to that handler, and the branch returns null.
                val holder = target as ComponentHost
                (holder.primary as ServiceHandler).handle(holder.source as String, argument as List<Any>)
                null
            }
        }
    }
}
