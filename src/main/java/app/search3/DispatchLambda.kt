/*
 * Runs one of ten unrelated actions, chosen by index, on two untyped arguments fixed at
 * construction. Each branch casts firstArg and secondArg to the types it needs, so a caller must
 * pair each index with matching arguments or the cast throws. Some branches build and return an
 * object, such as a database, a store, an index, a request pair, a scope or a data file. Others
 * act only for their effect and return Unit. Any index outside 0 to 8 takes the last branch.
 */
package app.search3

import android.content.Context
import app.expression.WorkflowContext
import app.expression.WorkflowScope
import app.js.coroutine.SchedulerHelper
import app.js.coroutine.WorkManagerImpl
import app.legacy.WorkLock
import app.search5.DefaultPackages
import app.search5.PrefsStore
import app.search5.SearchDatabase
import app.work.constraints.ConstraintController
import app.work.constraints.ConstraintListener
import androidx.work.Logger
import f2.ConnectivityCallback
import f2.NetworkConstants
import f2.NetworkTracker
import kotlin.coroutines.Continuation
import Wc.EnumSpec
import Wc.EnumIndexImpl
import io.sentry.k_2
import io.sentry.cache.d_2
import search.result.PseudoUnifiedVirtualRequest
import search.result.TrackingSession
import v5.Logger2
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Lambda

/**
 * index picks the branch; the two arguments stay unchecked until invoke and are reused on every
 * call.
 */
class DispatchLambda(
	val index: Int,
	val firstArg: Any?,
	val secondArg: Any?
) : Lambda<Any?>(0), () -> Any? {
	override fun invoke() = when (index) {
		0 -> {
			val context: Context = firstArg as Context
			val prefsProxy: Lazy<PrefsStore> = secondArg as Lazy<PrefsStore>
			// Reading prefsProxy.value creates the lazy store on first use; a missing or null name
			// falls back to __ssml.db.
			val dbFileName = prefsProxy.value.prefs.getString("db_name", "__ssml.db") ?: "__ssml.db"
			SearchDatabase(context, dbFileName)
		}

		1 -> {
			val context: Context = firstArg as Context
			val defaultPackages: DefaultPackages = secondArg as DefaultPackages
			PrefsStore(context, defaultPackages)
		}

		2 -> {
			val spec: EnumSpec = firstArg as EnumSpec
			// a fresh index is built but not stored back in the spec
			spec.index ?: EnumIndexImpl(secondArg as String, spec.values.size).apply {
				spec.values.forEach {
					// Names go in the order of spec.values, each with false as the flag.
					add(it.name, false)
				}
			}
		}

		3 -> {
			val target: NetworkTracker = firstArg as NetworkTracker
			val callback: ConnectivityCallback = secondArg as ConnectivityCallback
			Logger.get().debug(
				NetworkConstants.tag,
				"NetworkRequestConstraintController unregister callback"
			)
			// ConnectivityManager throws IllegalArgumentException if this callback is not
			// currently registered.
			target.connectivityManager.unregisterNetworkCallback(callback)
		}

		4 -> {
			val virtualRequest: TrackingSession = firstArg as TrackingSession
			val fileContent = secondArg as LinkedHashMap<String, Any?>
			// Only the two query keys are read; a missing or non-string entry becomes null through
			// as?, and the second element of the pair is an empty list.
			PseudoUnifiedVirtualRequest(
				sessionId = virtualRequest.sessionId,
				appKey = virtualRequest.appKey,
				userQuery = fileContent["user_query"] as? String,
				userQueryNorm = fileContent["user_query_norm"] as? String,
			) to emptyList<Any>()
		}

		5 -> {
			val constraintController: ConstraintController = firstArg as ConstraintController
			val tracker = constraintController.tracker
			val listener: ConstraintListener = secondArg as ConstraintListener
			// Under the tracker's lock, removal and the empty check act as one step:
			// onListenerRemoved runs only when this removal empties the list, and an absent
			// listener changes nothing.
			synchronized(tracker.getLock()) {
				if (tracker.getListeners().remove(listener) && tracker.getListeners().isEmpty()) {
					tracker.onListenerRemoved()
				}
			}
		}

		6 -> {
			val workflowContext: WorkflowContext = firstArg as WorkflowContext
			val variables = workflowContext.variables
			val scriptName = workflowContext.scriptName
			val modules = workflowContext.modules
			val logger = workflowContext.logger
			val printer = workflowContext.printer
			val functions = workflowContext.functions
			// The scope reuses every context field but takes secondArg, which must be a Map, as
			// its second argument.
			WorkflowScope(
				variables,
				secondArg as Map<*, *>,
				scriptName,
				modules,
				logger,
				printer,
				functions
			)
		}

		7 -> {
			val workLock: WorkLock = firstArg as WorkLock
			// The alive check and the resume share the lock, so this branch resumes only a
			// continuation that is still alive.
			workLock.lock.withLock {
				val continuation: Continuation = secondArg as Continuation
				if (continuation.isAlive) {
					continuation.resumeWith(Result.failure(CancellationException()))
				}
			}
		}

		8 -> {
			val context3: Context = firstArg as Context
			context3.let {
				// The file name is the h value of secondArg plus .preferences_pb.
				val prefsName: String = (secondArg as k_2).h as String
				Logger2.dataFile(
					it,
					prefsName + ".preferences_pb"
				)
			}
		}

		else -> {
			val workManagerImpl: WorkManagerImpl = firstArg as WorkManagerImpl
			val workDatabase = workManagerImpl.workDatabase
			// The transaction runs first, and removeWorkSpecs then uses the same database and
			// schedulers.
			workDatabase.runInTransaction(d_2(7, workManagerImpl, secondArg as UUID))
			val schedulers = workManagerImpl.schedulers
			SchedulerHelper.removeWorkSpecs(
				workManagerImpl.context,
				workManagerImpl.workDatabase,
				schedulers
			)
		}
	}
}
