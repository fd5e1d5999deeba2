// Left out of the build (README, ads-analytics): the kinds of MultiKindCallback that copy CameraX, Sentry, the JS
// sandbox and the search library's internals; nothing in the tree makes them. Moved whole from MultiKindCallback.kt.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.AssetFileDescriptor
import android.os.DeadObjectException
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import android.preference.PreferenceManager
import android.view.Surface
import androidx.recyclerview.widget.b_2
import camera.FocusMeteringAction
import app.work.PendingAction
import camera2.CaptureSession
import camera2.FlashControl
import camera2.FocusMeteringControl
import camera2.SyncCaptureSessionBase
import com.bumptech.glide.manager.o_2
import com.google.common.util.concurrent.ListenableFuture
import com.xiaomi.onetrack.MiscHelpers
import concurrency.FutureUtils
import futureops.AsyncFunction
import futureops.Futures
import futureops.ImmediateFuture
import futures.PendingFuture
import io.branch.search.internal.V_2
import io.sentry.H_2
import io.sentry.Q_2
import io.sentry.Scope
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.X_2
import io.sentry.p0_2
import io.sentry.protocol.SentryId
import io.sentry.protocol.User
import isolate.IsolateProxy
import isolate.IsolateService
import java.io.IOException
import java.io.UncheckedIOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import jssandbox.EvaluationCallback
import jssandbox.FdEvaluationCallback
import jssandbox.SandboxBinding
import jssandbox.SandboxConnection
import jssandbox.SandboxHolder
import logging.Logger
import org.json.JSONObject
import pending.PendingCompleter
import permission.PermissionRequester
import permissionrequest.PermissionRequestListener
import permissionresult.GrantResultCallback
import preview.CompleterConsumer
import previewview.PendingValueHolder
import previewview.TextureViewRenderer
import propagation.PropagationContext
import runnables.DispatchRunnable
import sentryutil.DsnComponents
import session.RequestSession
import surfaces.DeferrableSurface
import surfaces.SurfaceClosedException
import timeout.TimeoutResolver

/* Moved whole, byte-identical (kept out of the build):
) : ListenerSet.Event<Any?>, CompleterHandler, Q_2, p0_2, AsyncFunction,
    PermissionRequestListener, ItemBinder<FinderEntity>, io.branch.search.internal.network.d_2,
    ZeroPageListener {
    override fun apply(o: Any?): ListenableFuture<*> {
        when (kind) {
            17 -> {
                val session = owner as CaptureSession
                // Order matters here: the session is prepared, then the pending action runs, and
                // only then is the open future returned.
                session.prepare()
                (payload as PendingAction).perform()
                return session.openFuture()
            }

            19 -> {
                val flashControl = owner as FlashControl
                // The timeout is 3 seconds, which is 3000 ms.
                val toMillis = TimeUnit.SECONDS.toMillis(3)
                val future = payload as PendingFuture
                val scheduler = flashControl.scheduledExecutor
                return FutureUtils.fromResolver(TimeoutResolver(future, scheduler, toMillis, 1))
            }

            else -> {
                val list = o as List<*>
                val session = owner as SyncCaptureSessionBase
                Logger.debug("SyncCaptureSessionBase", "[$session] getSurface done with results: $list")
                val result: ImmediateFuture
                // An empty result list fails with IllegalArgumentException rather than opening a
                // session with no surfaces.
                if (list.isEmpty()) {
                    val e = IllegalArgumentException("Unable to open capture session without surfaces")
                    result = ImmediateFuture(e, 1)
                } else if (list.contains(null)) {
                    // Results line up by index with the payload surfaces. For results [s0, null,
                    // s2], payload[1] is reported as closed. Only the first null is named.
                    val indexOf: Int = list.indexOf(null)
                    val surface = (payload as ArrayList<*>).get(indexOf) as DeferrableSurface
                    val exception = SurfaceClosedException("Surface closed", surface)
                    result = ImmediateFuture(exception, 1)
                } else {
                    result = Futures.immediateFuture(list)
                }
                return result
            }
        }
    }

            8 -> {
                val holder = owner as PendingValueHolder
                // Only one pending completer is held at a time. An older one is cancelled before
                // being replaced, so its future ends rather than never completing.
                val previous = holder.pending as PendingCompleter?
                if (previous != null) {
                    (previous.completer as Completer<*>).setCancelled()
                }
                val value: Any? = payload
                holder.pending = PendingCompleter(completer, value)
                return MiscHelpers.j(value, "PendingValue ")
            }

            9 -> {
                val renderer = owner as TextureViewRenderer
                Logger.debug("TextureViewImpl", "Surface set on Preview.")
                val request = renderer.surfaceRequest
                val executor = Utils.directExecutor()
                val consumer = CompleterConsumer(completer, 3)
                val surface = payload as Surface
                request.provideSurface(surface, executor, consumer)
                return "provideSurface[request=" + renderer.surfaceRequest + " surface=" + surface + "]"
            }

            14 -> {
                val code = payload as ByteArray
                val client = owner as b_2
                val callback = FdEvaluationCallback(client, completer)
                try {
                    val executor = (client.h as SandboxHolder).sandbox.executor
                    // The script bytes go through a pipe. The write side is given to a task on the
                    // sandbox executor, and this thread passes the read side on.
                    val descriptors = ParcelFileDescriptor.createPipe()
                    val readSide = descriptors[0]
                    val writeSide = descriptors[1]
                    val stream = ParcelFileDescriptor.AutoCloseOutputStream(writeSide)
                    executor.execute(io.sentry.cache.d_2(15, code, stream))
                    // The descriptor spans offset 0 to code.size, so 1024 script bytes give a
                    // 1024-byte descriptor. `use` closes it even when the call throws.
                    AssetFileDescriptor(readSide, 0L, code.size.toLong()).use { descriptor ->
                        try {
                            ((client.j as IsolateService) as IsolateProxy).evaluateJavascriptWithFd(descriptor, callback)
                        } catch (e: DeadObjectException) {
                            // DeadObjectException is a subclass of RemoteException, so it must be
                            // caught first. It fails the future instead of throwing.
                            completer.setException(client.m(e).a())
                        } catch (e: RemoteException) {
                            // Any other remote failure is reported to the client and then rethrown
                            // unchecked.
                            client.m(e)
                            throw RuntimeException(e)
                        } catch (e: RuntimeException) {
                            client.m(e)
                            throw e
                        }
                        // The completer is tracked only after the call returned. The set is
                        // changed only while holding client.i.
                        synchronized(client.i) {
                            (client.k as MutableSet<Any?>).add(completer)
                        }
                    }
                    return "evaluateJavascript Future"
                } catch (e: IOException) {
                    // A failure to create the pipe escapes as an unchecked exception.
                    throw UncheckedIOException(e)
                }
            }

            15 -> {
                val code = payload as String
                val client = owner as b_2
                val callback = EvaluationCallback(client, completer)
                try {
                    ((client.j as IsolateService) as IsolateProxy).evaluateJavascript(code, callback)
                    synchronized(client.i) {
                        (client.k as MutableSet<Any?>).add(completer)
                    }
                } catch (e: DeadObjectException) {
                    // As in the descriptor path, a dead remote side fails the future, while other
                    // remote errors are rethrown.
                    completer.setException(client.m(e).a())
                } catch (e: RemoteException) {
                    client.m(e)
                    throw RuntimeException(e)
                } catch (e: RuntimeException) {
                    client.m(e)
                    throw e
                }
                return "evaluateJavascript Future"
            }

            16 -> {
                val intent = payload as Intent
                val context = owner as Context
                val connection = SandboxConnection(context, completer)
                val available = SandboxBinding.available
                // The shared flag allows only one binding at a time. Every failure path sets it
                // back to true, so a later attempt is not refused as already bound.
                if (available.compareAndSet(true, false)) {
                    try {
                        if (context.bindService(intent, connection, -2147483647)) {
                            val mainExecutor = context.mainExecutor
                            // Cancelling the future runs a task holding this context and
                            // connection on the main thread.
                            completer.addCancellationListener(io.sentry.cache.d_2(13, context, connection), mainExecutor)
                        } else {
                            // Even when bindService returns false, the connection is released and
                            // the flag restored before the future fails.
                            context.unbindService(connection)
                            available.set(true)
                            completer.setException(
                                RuntimeException(
                                    "bindService() returned false $intent"
                                )
                            )
                        }
                    } catch (e: SecurityException) {
                        // A refused bind by permission is handled like a false return, but the
                        // SecurityException itself becomes the failure.
                        context.unbindService(connection)
                        available.set(true)
                        completer.setException(e)
                    }
                } else {
                    // A second bind while the flag is false fails at once without touching the
                    // context.
                    completer.setException(IllegalStateException("Binding to already bound service"))
                }
                return "JavaScriptSandbox Future"
            }

            18 -> {
                val flashControl = owner as FlashControl
                Utils.sharedExecutor().execute(
                    DispatchRunnable(flashControl, payload as AtomicReference<*>, completer, 17)
                )
                return "OnScreenFlashStart"
            }

            20 -> {
                val focusControl = owner as FocusMeteringControl
                val runnable = DispatchRunnable(focusControl, completer, payload as FocusMeteringAction, 18)
                focusControl.executor.execute(runnable)
                return "startFocusAndMetering"
            }

    /**
     * The check and the bind happen under scope.l, so two callers cannot both see an empty scope
     * and both bind.
     */
    override fun c(scope: Scope) {
        val gestureListener = owner as io.sentry.android.core.internal.gestures.d_2
        val transaction = payload as H_2
        synchronized(scope.l) {
            if (scope.a == null) {
                scope.b(transaction)
            } else {
                gestureListener.i.logger.l(
                    SentryLevel.DEBUG,
                    "Transaction '%s' won't be bound to the Scope since there's one already in there.",
                    transaction.name
                )
            }
        }
    }

    fun d(propagationContext: PropagationContext) {
        // Baggage is created on first use and stored back, so later calls reuse the same object.
        var baggage = propagationContext.baggage as o_2?
        val options = owner as SentryOptions
        if (baggage == null) {
            baggage = o_2(options.logger)
            propagationContext.baggage = baggage
        }
        // Entries are filled in only while h is true. Clearing h at the end makes this a one-time
        // fill.
        if (baggage.h) {
            val scope = payload as Scope
            val propagation = scope.p
            val user: User? = scope.b
            baggage.u("sentry-trace_id", (propagation.traceId as SentryId).toString())
            baggage.u("sentry-public_key", DsnComponents(options.dsn, 10).publicKey as String)
            baggage.u("sentry-release", options.release)
            baggage.u("sentry-environment", options.environment)
            baggage.u("sentry-user_segment", if (user != null) o_2.s(user) else null)
            // Transaction, sample rate and sampled are set to null here rather than left as they
            // were.
            baggage.u("sentry-transaction", null)
            baggage.u("sentry-sample_rate", null)
            baggage.u("sentry-sampled", null)
            baggage.h = false
        }
    }

    override fun f(): Any? {
        val reader = payload as X_2
        // Falls back through the reader's numeric forms until one parses.
        val number: Number? = try {
            reader.V()
        } catch (e: Exception) {
            try {
                reader.S()
            } catch (e1: Exception) {
                // If the last form also fails, its exception reaches the caller.
                reader.Y()
            }
        }
        return number
    }

    override fun onRequestResult(requestCode: Int, granted: Boolean, permissions: Array<String>, grantResults: IntArray) {
        val requester = owner as PermissionRequester
        // Every requested permission is marked in the default preferences, whatever it was
        // granted. This happens before the grant results are forwarded.
        val editor: SharedPreferences.Editor = PreferenceManager.getDefaultSharedPreferences(requester.context as Context).edit()
        val length = permissions.size
        for (index in 0 until length) {
            editor.putBoolean("HasRequestedAndroidPermission::" + permissions[index], true)
        }
        // apply() writes in the background, so a read right after may not see these keys yet.
        editor.apply()
        (payload as GrantResultCallback).onGrantResults(grantResults)
    }

    override fun a(succeeded: Boolean, json: JSONObject?) {
        V_2.a.a(this.owner as RequestSession, this.payload as RequestSession, succeeded, json)
    }
*/
