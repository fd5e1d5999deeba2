/*
 * Runs one piece of work chosen by taskId on a single payload. invoke casts payload to the type
 * that id expects, runs one call on it and returns that call's result, or Unit when the work is
 * done only for its effects. Id 14 checks a work continuation for cycles, then enqueues it inside
 * one database transaction. Id 15 cancels the pending jobs, runs one update statement on the work
 * database and reschedules. A payload of the wrong type fails with ClassCastException at its cast,
 * and any id without its own branch goes to the network call in the else branch.
 */
package app.finder.task

import actions.ActionPrefs
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import android.view.View
import androidx.room.SharedSQLiteStatement
import app.finder.startup.AppContext
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.drawer.FinderActivity
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import com.mi.appfinder.ui.globalsearch.searchPage.sort.score.config.ClassInScoreConfig
import com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent.UserIntentItemBean
import app.display.ModeHolder
import app.connectivity.HotspotController
import app.connectivity.DoNotDisturbController
import app.connectivity.SilentModeController
import app.connectivity.WirelessToggle
import app.jsengine.JsEngineViewModel
import entry.SearchEntry
import app.finder4.FinderSdkManager
import app.adapter.extras.AppHelper
import app.search.animation.SearchContainerHolder
import java.io.File
import java.lang.ref.Reference
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.Callable
import jobs.JobHelper
import jobs.JobNotifier
import app.cache2.EngineTask
import js.FinderSdkHolder
import kotlin.jvm.internal.Ref
import logging.Logger
import matching.MatchType
import app.names.AppNameIndex
import app.search.config2.SearchPrefs
import app.search.score.ItemScoreResult
import app.search.score.SearchScoreManager
import script.ScriptFileTask
import search.ItemClickListener
import service.GlobalSearchService
import service.SearchExtensionKey
import app.registry.ServiceRegistry
import sqlite.MAppDatabase
import sqlite.RemoteServerConfigFetcher
import app.dispatch4.BranchState
import app.tracking.DauUploadTask
import app.thread2.ThreadPools
import workimpl.BranchWorkContinuation
import workimpl.ConstraintsHolder
import workimpl.WorkerHelper
import workmodel.TaskDispatcher
import workmodel.TaskDispatcherHolder
import workutil.EnqueueHelper

/**
 * Library code run as FinderTask's task ids 0 to 5, 7, 13 to 15, 23 and 27
 * (Branch SDK SQLite queries, Room database building, WorkManager enqueue and cancel work, a load
 * task's type, a preference check, the launcher SDK runtime's teardown); nothing
 * in the project creates those ids. Kept here whole, left out of the build.
 */
class FinderTaskLib(val payload: Any?, val taskId: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (taskId) {
            0 -> {
                val payload = payload as LoadTask
                // The load type's ordinals 0 to 3 map to the same Int, so the result is the
                // ordinal itself. An ordinal of 4 or more throws NoWhenBranchMatchedException, so
                // a fifth load type would make this branch fail.
                return when (payload.loadType().ordinal) {
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    3 -> 3
                    else -> throw NoWhenBranchMatchedException()
                }
            }

            1 -> return (payload as io.branch.search.internal.sqlite.i_2).a()
            2 -> return (payload as io.branch.search.internal.sqlite.l_2).a()
            3 -> return (payload as io.branch.search.internal.sqlite.x_2).g()
            4 -> return (payload as io.branch.search.internal.sqlite.aggregates.b_2).a()
            // Opens the dispatcher's database under the fixed name ":memory:" and returns what
            // openDatabase returns.
            5 -> return (payload as TaskDispatcher).openDatabase(":memory:")
            7 -> {
                val payload1 = payload as RemoteServerConfigFetcher
                // The file goes under noBackupFilesDir only when a name is given and
                // useNoBackupDirectory is set; a null name, or the flag off, passes name
                // unchanged. Example: name "w.db" with the flag on becomes the absolute path of
                // noBackupFilesDir/w.db.
                val sQLiteOpenHelper =
                    if (payload1.name == null || !payload1.useNoBackupDirectory) MAppDatabase(
                        payload1.context,
                        payload1.name,
                        ModeHolder(13),
                        payload1.callback,
                        payload1.allowDataLossOnRecovery
                    )
                    else MAppDatabase(
                        payload1.context,
                        File(payload1.context.noBackupFilesDir, payload1.name).absolutePath,
                        ModeHolder(13),
                        payload1.callback,
                        payload1.allowDataLossOnRecovery
                    )
                // The write-ahead logging choice is applied to the helper before it is handed
                // back, so callers get it already configured.
                sQLiteOpenHelper.setWriteAheadLoggingEnabled(payload1.writeAheadLoggingEnabled)
                return sQLiteOpenHelper
            }

            13 -> return (payload as SharedSQLiteStatement).a()
            14 -> {
                val branchWorkContinuation = payload as BranchWorkContinuation
                // Copies the continuation's ids so the cycle check below can empty the set without
                // changing the continuation.
                val hashSet: MutableSet<String?> = HashSet<String?>(
                    branchWorkContinuation.ids
                )
                // The ids collected from the continuation's prerequisites, which the check
                // compares against the continuation's own ids.
                val all: MutableSet<String?> = BranchWorkContinuation.collectPrerequisiteIds(
                    branchWorkContinuation
                )
                // The loop breaks at the first own id also found among the prerequisite ids,
                // leaving the copy non-empty. If no id is found, removeAll empties it. Example:
                // ids {a, b} with prerequisites {c} end empty; with prerequisites {b} they stay
                // {a, b}. Empty ids skip the loop and pass.
                val iterator = hashSet.iterator()
                while (true) {
                    if (!iterator.hasNext()) {
                        hashSet.removeAll(branchWorkContinuation.ids)
                        break
                    } else {
                        if (all.contains(iterator.next())) {
                            break
                        }
                    }
                }
                // A non-empty set means an id reaches back into its own prerequisites, so
                // enqueuing stops with IllegalStateException before the database is touched.
                if (hashSet.isNotEmpty()) {
                    throw IllegalStateException("WorkContinuation has cycles (" + branchWorkContinuation + ")")
                }
                val workManagerImpl = branchWorkContinuation.workManager
                val workDatabase = workManagerImpl.workDatabase
                val configuration = workManagerImpl.config
                // The content-URI check and the enqueue share one transaction. If either throws,
                // endTransaction runs without setTransactionSuccessful, nothing is committed and
                // the exception propagates.
                workDatabase.beginTransaction()
                var enqueueNext = false
                try {
                    androidx.activity.x_2.checkContentUriLimit(workDatabase, configuration, branchWorkContinuation)
                    enqueueNext = EnqueueHelper.enqueue(branchWorkContinuation)
                    workDatabase.setTransactionSuccessful()
                } finally {
                    workDatabase.endTransaction()
                }
                // Scheduling runs only after the transaction has ended, and only when enqueue
                // returned true, so the schedulers read committed rows.
                if (enqueueNext) {
                    WorkerHelper.schedule(configuration, workManagerImpl.workDatabase, workManagerImpl.schedulers)
                }
                return Unit
            }

            15 -> {
                val constraintsHolder = payload as ConstraintsHolder
                val applicationContext = constraintsHolder.context
                // On API 34 and later, the scheduler from JobNotifier is first cleared with
                // cancelAll. On every version the pending jobs are then cancelled one id at a
                // time.
                if (Build.VERSION.SDK_INT >= 34) {
                    JobNotifier.getJobScheduler(applicationContext).cancelAll()
                }
                val jobScheduler = applicationContext.getSystemService(
                    "jobscheduler"
                ) as JobScheduler?
                val allPendingJobs = JobHelper.getPendingJobs(applicationContext, jobScheduler)
                // A null or empty pending list skips the per-job cancel.
                if (allPendingJobs != null && !allPendingJobs.isEmpty()) {
                    for (jobInfo in allPendingJobs) {
                        JobHelper.cancelJob(jobScheduler, jobInfo.id)
                    }
                }
                val workDatabase = constraintsHolder.workDatabase
                val workSpecDao = workDatabase.m()
                val workDatabase_Impl = workSpecDao.db
                // Room requires that this update not run inside a suspending transaction, so that
                // is asserted before the statement is acquired.
                workDatabase_Impl.assertNotSuspendingTransaction()
                val updateStatement = workSpecDao.updateStatement
                // The shared statement is acquired once and released in the outer finally, so it
                // is returned even when the update throws. The inner transaction commits only if
                // executeUpdateDelete returns normally.
                val statement = updateStatement.acquire()
                try {
                    workDatabase_Impl.beginTransaction()
                    try {
                        statement.executeUpdateDelete()
                        workDatabase_Impl.setTransactionSuccessful()
                    } finally {
                        workDatabase_Impl.endTransaction()
                    }
                } finally {
                    updateStatement.release(statement)
                }
                // Rescheduling follows the update's committed transaction and uses the holder's
                // own config and schedulers.
                WorkerHelper.schedule(constraintsHolder.config, workDatabase, constraintsHolder.schedulers)
                return Unit
            }

            23 -> {
                val taskDispatcherHolder = payload as TaskDispatcherHolder
                // The target must be an ActionPrefs, or the cast throws. The branch returns the
                // Boolean that isEnabled gives for key 34.
                val actionPrefs = taskDispatcherHolder.target as ActionPrefs
                val isGlobalSearchPageAlive = actionPrefs.isEnabled(34)
                return isGlobalSearchPageAlive
            }

            27 -> {
                val launcherSdkHelper = payload as FinderSdkHolder
                // Tears down the holder's runtime. The branch returns Unit, with no result from
                // destroy.
                launcherSdkHelper!!.runtime.destroy()
                return Unit
            }

            else -> return (payload as io.branch.search.internal.network.a).f()
        }
        return null
    }
}
