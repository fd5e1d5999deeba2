/*
 * Wraps one deferred action as a Runnable. The action is chosen by an integer kind and fed by
 * three untyped slots: target, payload and argument. run switches on kind and casts each slot to
 * the type that branch expects, so a kind paired with objects of the wrong types fails with
 * ClassCastException only when it runs. The branches cover shortcut database refreshes, callback
 * and runnable selection, personalization event logging, video encoder session setup, flag-guarded
 * completer tasks, work processor completion and plain forwarding calls. The fields are set once
 * in a constructor and never change, so run can be called repeatedly with the same inputs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tasks2

import io.branch.search.internal.analytics.AnalyticsSink
import app.deferred.AnalyticsConnector
import app.cache.AdCache
import app.callback3.Callback
import app.camera.DiffCallback
import app.camera.SurfaceHolderWrapper
import app.cameraimpl.CompleterTask
import app.cameraimpl.ImageRequest
import app.camera.ResultHolder
import app.cameraimpl.TimebaseInfo
import app.cameraimpl.ViewStateRegistry
import concurrent.callbacks.CancelableFuture
import concurrent.callbacks.Completer
import app.configs.FetchedConfig
import app.deferred.DeferredValue
import app.encoder.DefaultConfigSupplier
import app.encoder.MimeResolver
import app.encoderconfig.EncoderConfig
import app.encoderconfig.EncoderConfigBuilder
import app.task2.VideoRenderTarget
import app.executors.Executor2
import app.executors.SerialExecutor
import app.futures.FutureListener
import futureutils.FutureUtils
import futureutils.ImmediateFuture
import app.helpers.Helpers
import app.logs.CameraLog
import app.drasatia.SessionCallback
import app.display.ModeHolder
import app.personalization.ContactSink
import app.quirks.QuirkRegistry
import app.video.EncoderSession
import app.recording.ResultHandler
import app.search3.ShortcutTypes
import app.search5.SearchConfigHolder
import app.search5.ShortcutEntitySchema
import app.search5.SsmlImporter
import app.search7.ToggleAdapter
import app.search7.ToggleItem
import app.search7.ToggleViewHolder
import app.states.StateOrdinals
import app.suppliers.ConfigSupplier
import app.util2.ThreadChecks
import app.dispatch5.ImageSession
import app.video.RecordingSpec
import app.video.SessionCompleter
import app.video.VideoStates
import app.video.AdHost as VideoRecorder
import app.video.ViewStateHolder
import app.dispatch5.SentryClient as AttestationClient
import app.dispatch5.SearchResultCallback
import androidx.work.WorkerParameters.RuntimeExtras
import androidx.work.Logger
import workprocessor.Processor.ExecutionListener
import workprocessor.Processor
import workprocessor.Processor.Work
import app.workprocess.WorkToken

import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.os.UserHandle
import android.support.v4.media.session.d_2
import android.util.Log
import io.objectbox.query.QueryBuilder

import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import workprocessor.WorkLauncher
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.google.common.util.concurrent.AsyncFunction
import com.mi.ai.search.business.answers.AlteFenPreferenceActivity
import com.mi.ai.search.business.answers.WebpageAdapter
import com.zeus.gmc.sdk.mobileads.columbus.ad.cache.coo2iico
import com.zeus.gmc.sdk.mobileads.columbus.ad.enity.NativeAdInfo
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.Format
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util.Util
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.DecoderReuseEvaluation
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.audio.AudioRendererEventListener
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.drm.DrmSessionEventListener
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.offline.ProgressiveDownloader
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.MediaSource
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload.BasePreloadManager
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload.PreloadException
import com.zeus.gmc.sdk.mobileads.columbus.internal.c2cic2.c2oc2i

import io.branch.search.internal.sqlite.analytics.UnifiedVirtualRequestRecord
import io.branch.search.internal.sqlite.BranchSQLiteManager


import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds no mutable state of its own. Every effect of run goes through the objects stored in
 * target, payload and argument.
 */
class SwitchTask : Runnable {

    /**
     * Selects the branch in run. Any value without its own branch, for example 6, 9, 10 or 17,
     * falls through to the final else branch.
     */
    val kind: Int
    /**
     * Usually the receiver of the branch's action. What payload and argument mean differs by kind,
     * and some kinds read argument before payload.
     */
    val target: Any?
    val payload: Any?
    val argument: Any?

    constructor(target: Any?, payload: Any?, argument: Any?, kind: Int) {
        // The general constructor trusts the caller to match kind with slot types; nothing is
        // checked until run.
        this.kind = kind
        this.target = target
        this.payload = payload
        this.argument = argument
    }

    /**
     * Always builds a kind 22 task. That branch hands the list in argument and the string in
     * payload to coo2iico.b, in that order.
     */
    constructor(target: coo2iico, argument: List<*>, payload: String) {
        this.kind = 22
        this.target = target
        this.argument = argument
        this.payload = payload
    }

    /**
     * Builds a kind 14 task: the flag goes in target, the completer in payload and the lambda in
     * argument.
     */
    constructor(target: AtomicBoolean, payload: Completer<Any?>, argument: () -> Any?) : this(target, payload, argument, 14)

    override fun run() {
      when (kind) {
        // Kind 0 forwards the record in payload and the entity list in argument to the manager in
        // target.
        0 -> {
          (target as BranchSQLiteManager).addVirtualRequest(
            payload as UnifiedVirtualRequestRecord,
            argument as List<io.branch.search.internal.sqlite.analytics.UnifiedEntityRecord>,
          )
          return
        }
        // Kind 1 treats a non-null target as an error and passes it to onError. Only when target
        // is null is argument cast to a list and delivered to onSuccess, so argument may be
        // anything on the error path.
        1 -> {
          val task = target as DiffCallback?
          val callback = payload as ResultHolder
          if (task != null) {
            callback.callback.onError(task)
          } else {
            callback.callback.onSuccess(argument as List<*>)
          }
          return
        }
        // Kind 2 looks for the first request whose key equals the string in argument and registers
        // the observer in payload on its listener box. With no match, or a null box, nothing is
        // registered.
        2 -> {
          val listeners = target as ArrayList<ImageRequest>
          val listener = payload as Observer<Any?>
          val position = argument as String
          // An IllegalArgumentException from lookup or registration is swallowed, so the task ends
          // quietly without a registration.
          try {
            val request = listeners.find { loader: ImageRequest -> loader.key() == position }
            if (request != null) {
              request.listenerBox()?.observeForever(listener)
            }
          } catch (ignored: IllegalArgumentException) {
          }
          return
        }
        // Kind 3 merges the new Settings shortcuts in payload with the stored ones of type
        // SETTINGS whose group id is the default contacts package.
        3 -> {
          val importer = target as SsmlImporter
          val builder =
            SsmlImporter
              .getDb(importer)
              .shortcutBox
              .query()
          // Both filters compare case sensitively, so the group id must match the package string
          // exactly.
          builder.equal(ShortcutEntitySchema.typeProperty, ShortcutTypes.SETTINGS, QueryBuilder.StringOrder.CASE_SENSITIVE)
          val defaultPackages = importer.defaultPackages
          builder.equal(
            ShortcutEntitySchema.groupIdProperty,
            defaultPackages.defaultContactsPackage,
            QueryBuilder.StringOrder.CASE_SENSITIVE,
          )
          // use closes the built query after find, including when find throws.
          val result = builder.build().use { it.find() }
          val logger = SearchConfigHolder.config
          val newShortcuts = payload as ArrayList<*>
          // The debug line is written only when the configured level's ordinal is 3 or higher.
          if (logger.level.ordinal >= 3) {
            logger.writer.debug(
              "SSML-Importer",
              "Running merge/refresh on " + newShortcuts.size + " new Settings shortcuts " +
                "with " + result.size + " old Settings shortcuts",
            )
          }
          val merged =
            SsmlImporter.mergeWithExisting(
              importer,
              newShortcuts,
              result,
            )
          // Writing the merge and storing the aliases from argument are skipped when either the
          // new list or the merge result is empty.
          if (newShortcuts.isNotEmpty() && merged.isNotEmpty()) {
            val database = importer.searchDatabase
            database.value.shortcutBox.put(merged)
            d_2.storeSearchAliases(
              database.value.store,
              argument as ArrayList<*>,
            )
          }
          // Listeners for the default contacts package are notified even when the step above wrote
          // nothing.
          importer.notifyChanged(
            null,
            arrayOf(
              defaultPackages.defaultContactsPackage,
            ),
          )
          return
        }
        // Kind 4 refreshes the stored shortcuts of one package (payload) for one user (argument),
        // limited to types app_component and shortcutInfoLink.
        4 -> {
          val importer = target as SsmlImporter
          val database = importer.searchDatabase
          val builder =
            database.value
              .shortcutBox
              .query()
          val packageName = payload as String
          builder.equal(ShortcutEntitySchema.packageNameProperty, packageName, QueryBuilder.StringOrder.CASE_SENSITIVE)
          // The user is matched by the serial number the user manager reports for the handle, not
          // by the handle itself.
          builder.equal(
            ShortcutEntitySchema.userSerialProperty,
            importer.userManager.getSerialNumberForUser(argument as UserHandle),
          )
          builder.`in`(
            ShortcutEntitySchema.typeProperty,
            arrayOf("app_component", ShortcutTypes.shortcutInfoLink),
            QueryBuilder.StringOrder.CASE_SENSITIVE,
          )
          val result = builder.build().use { it.find() }
          // The new list is empty here, so the merge works only from the rows just loaded, and its
          // non-empty result is written back.
          val merged =
            SsmlImporter.mergeWithExisting(
              importer,
              emptyList<Any?>(),
              result,
            )
          if (merged.isNotEmpty()) {
            database.value.shortcutBox.put(merged)
          }
          // Contact links are refreshed and listeners notified for the package whether or not
          // anything was written.
          SsmlImporter.refreshContactLinks(importer, arrayOf(packageName))
          importer.notifyChanged(null, arrayOf<String>(packageName))
          return
        }
        5 -> {
          // Kind 5 runs exactly one of two runnables: payload when the handler is done, argument
          // otherwise.
          val handler = target as ResultHandler
          if (handler.isDone) {
            (payload as Runnable).run()
          } else {
            (argument as Runnable).run()
          }
          return
        }
        7 -> {
          // Kind 7 follows the same pattern, keyed on whether the cache is ready.
          if ((target as AdCache).isReady) {
            (payload as Runnable).run()
          } else {
            (argument as Runnable).run()
          }
          return
        }
        8 -> {
          // Kind 8 logs a personalization assignment for the key in payload, at most once for each
          // distinct choiceId per key.
          val sink = target as ContactSink
          val key = payload as String
          val config = argument as FetchedConfig
          val source = sink.source
          // When the deferred sink resolves to null, nothing is logged and loggedChoices is left
          // unchanged.
          val analytics = (source.value as DeferredValue).get() as AnalyticsSink?
          if (analytics != null) {
            val metadata = config.personalizationMetadata
            // Logging needs at least one metadata entry, at least one config entry, an entry for
            // this key and a non-empty choiceId. A missing piece ends the branch silently.
            if (metadata.length() >= 1) {
              val configs = config.configs
              if (configs.length() >= 1) {
                val entry = metadata.optJSONObject(key)
                if (entry != null) {
                  val choiceId = entry.optString("choiceId")
                  if (choiceId.isNotEmpty()) {
                    // The check and the update happen under one lock on the map. Example: a first
                    // run with choiceId c1 stores c1 and logs, a second run with c1 returns early,
                    // and a run with c2 replaces the entry and logs again.
                    synchronized(source.loggedChoices as Map<*, *>) {
                      if (choiceId == source.loggedChoices[key]) {
                        return
                      }
                      source.loggedChoices[key] = choiceId
                    }
                    val bundle = Bundle()
                    bundle.putString("arm_key", key)
                    bundle.putString("arm_value", configs.optString(key))
                    bundle.putString("personalization_id", entry.optString("personalizationId"))
                    // armIndex falls back to -1 when the entry lacks it.
                    bundle.putInt("arm_index", entry.optInt("armIndex", -1))
                    bundle.putString("group", entry.optString("group"))
                    val task = analytics as AnalyticsConnector
                    // Two events are sent in order: the assignment details, then _fpc carrying the
                    // choice id as _fpid.
                    task.logEvent("fp", "personalization_assignment", bundle)
                    val bundle2 = Bundle()
                    bundle2.putString("_fpid", choiceId)
                    task.logEvent("fp", "_fpc", bundle2)
                  }
                }
              }
            }
          }
          return
        }
        11 -> {
          // Kind 11 builds and configures a new encoder session for the surface request in
          // payload, using the timebase in argument. It skips this when the request is already
          // serviced or the current session already holds this same request.
          val session = target as ImageSession
          val request = payload as SurfaceHolderWrapper
          val timebase = argument as TimebaseInfo
          if (!request.isServiced()) {
            val recorder = session.recorder as VideoRecorder
            val current = recorder.encoderSession
            // A session that is configuring or configured for this same request is left alone
            var alreadyConfigured = false
            // Ordinals 0, 2 and 4 always lead to a replacement. For 1 and 3 the request is
            // compared by identity, not equality. Any other ordinal throws out of run.
            when (StateOrdinals.ordinal(current.state)) {
              0, 2, 4 -> {
              }
              1, 3 -> {
                alreadyConfigured = current.surfaceRequest as SurfaceHolderWrapper? === request
              }
              else -> throw IllegalStateException("State " + VideoStates.describe(current.state) + " is not handled")
            }
            if (!alreadyConfigured) {
              val encoderSession = EncoderSession(recorder.encoderFactory, recorder.sequentialExecutor, recorder.executor)
              val spec = VideoRecorder.observedValue(recorder.mediaSpec) as RecordingSpec
              val dynamicRange = request.dynamicRange
              // The resolver supplies the mime type and optional encoder profiles. With profiles
              // the config comes from ConfigSupplier, otherwise from DefaultConfigSupplier; both
              // are evaluated at once through get.
              val mimeInfo = MimeResolver.resolve(dynamicRange, spec, recorder.profilesProvider)
              val videoSpec = spec.videoSpec
              val resolution = request.resolution
              val frameRateRange = request.frameRateRange
              val profiles = mimeInfo.encoderProfiles
              var config = (
                if (profiles != null) {
                  ConfigSupplier(mimeInfo.mimeType, timebase, videoSpec, resolution, profiles, dynamicRange, frameRateRange, 8)
                } else {
                  DefaultConfigSupplier(mimeInfo.mimeType, timebase, videoSpec, resolution, dynamicRange, frameRateRange)
                }
                ).get()
              val quirkEnabled = recorder.defaultDataSpaceQuirkEnabled
              // The config is rebuilt only when its data space is unspecified, the recorder
              // enables the quirk and the quirk is registered. Every field is copied and the data
              // space is then replaced with STANDARD.
              if (config.dataSpace === VideoRenderTarget.UNSPECIFIED) {
                val videoQuirk = QuirkRegistry.quirks.get(
                  MediaCodecDefaultDataSpaceQuirk::class.java,
                ) as MediaCodecDefaultDataSpaceQuirk?
                if (quirkEnabled && videoQuirk != null) {
                  val standard = VideoRenderTarget.STANDARD
                  val builder = EncoderConfigBuilder()
                  builder.mimeType = config.mimeType
                  builder.profile = config.profile
                  builder.inputTimebase = config.inputTimebase
                  builder.resolution = config.resolution
                  builder.colorFormat = config.colorFormat
                  builder.dataSpace = config.dataSpace
                  builder.frameRate = config.frameRate
                  builder.captureFrameRate = config.captureFrameRate
                  builder.keyFrameInterval = config.keyFrameInterval
                  builder.bitrate = config.bitrate
                  builder.dataSpace = standard
                  config = builder.build()
                }
              }
              val resultFuture: ListenableFuture<*>
              // A freshly built session is expected at ordinal 0. Otherwise the error travels in
              // an already failed future instead of being thrown.
              if (StateOrdinals.ordinal(encoderSession.state) != 0) {
                val error = IllegalStateException(
                  "configure() shouldn't be called in " + VideoStates.describe(encoderSession.state),
                )
                resultFuture = ImmediateFuture(error, 1)
              } else {
                // The state and the request are set first, so a later run of this branch can find
                // this session configuring with this request.
                encoderSession.state = 2
                encoderSession.surfaceRequest = request
                CameraLog.debug("VideoEncoderSession", "Create VideoEncoderSession: $encoderSession")
                // The ready and released futures are created before configuration starts, so both
                // exist by the time configuration completes.
                encoderSession.readyFuture = Executor2.getFuture(SessionCompleter(encoderSession, 0))
                encoderSession.releasedFuture = Executor2.getFuture(SessionCompleter(encoderSession, 1))
                val configureFuture = Executor2.getFuture(
                  CompleterTask(encoderSession, request, config, 12),
                )
                val onConfigured = ModeHolder(encoderSession, 20)
                val executor = encoderSession.executor as SerialExecutor
                // The completion step runs on the session's own serial executor once the configure
                // future finishes, whether it succeeds or fails.
                configureFuture.addListener(
                  FutureListener(0, configureFuture, onConfigured),
                  executor,
                )
                resultFuture = FutureUtils.nonCancellationPropagating(configureFuture)
              }
              // The recorder switches to the new session right away, before the result is known
              // and also when configuration failed immediately.
              recorder.encoderSession = encoderSession
              val callback = SearchResultCallback(11, session, encoderSession, false)
              // The callback gets the outcome on the recorder's sequential executor.
              resultFuture.addListener(FutureListener(0, resultFuture, callback), recorder.sequentialExecutor)
              return
            }
          }
          // Reached when the request is already serviced or already configured; the request is
          // left untouched and only a warning is written.
          CameraLog.warn(
            "Recorder",
            "Ignore the SurfaceRequest " + request + " isServiced: " + request.isServiced() + " VideoEncoderSession: " +
              (session.recorder as VideoRecorder).encoderSession + " has been configured with a persistent in-progress recording.",
          )
          return
        }
        12 -> {
          // Kind 12 must run on the main thread, and checkState fails otherwise. The flag is set
          // before the holder is removed from the session callbacks and listeners.
          Helpers.checkState("Surface update cancellation should only occur on main thread.", ThreadChecks.isMainThread())
          (target as AtomicBoolean).set(true)
          val viewStateHolder = argument as ViewStateHolder
          val viewStateRegistry = payload as ViewStateRegistry
          viewStateRegistry.sessionBuilder.callbacks.remove(viewStateHolder)
          viewStateRegistry.listeners.remove(viewStateHolder)
          return
        }
        13 -> {
          // Kind 13 runs the task only while the flag is false. Success completes with null, and
          // any Throwable, errors included, completes exceptionally. If the flag is already set,
          // the completer is never touched here.
          val completer = payload as Completer<Any?>
          val task = argument as Runnable
          if (!(target as AtomicBoolean).get()) {
            try {
              task.run()
              completer.set(null)
            } catch (error: Throwable) {
              completer.setException(error)
            }
          }
          return
        }
        14 -> {
          // Kind 14 works like kind 13 but completes with the lambda's return value.
          val completer = payload as Completer<Any?>
          val task = argument as () -> Any?
          if (!(target as AtomicBoolean).get()) {
            try {
              completer.set(task.invoke())
            } catch (error: Throwable) {
              completer.setException(error)
            }
          }
          return
        }
        15 -> {
          // Kind 15 reports the clicked item with the holder's current adapter position, which is
          // RecyclerView.NO_POSITION (-1) when the holder is not bound.
          val adapter = target as ToggleAdapter
          val position: Int = (argument as ToggleViewHolder).adapterPosition
          adapter.onItemClick.invoke(payload as ToggleItem, position)
          return
        }
        16 -> {
          // Kind 16 requests an attestation token for the nonce. An empty token becomes a
          // RemoteException, so both failure forms reach onFailure2 with a message. Other
          // exception types leave run uncaught.
          val nonce = payload as String
          val callback = argument as SessionCallback
          val client = target as AttestationClient
          try {
            Log.e("DrasatiaServerInterface", "Start a atestation request")
            val token = client.requestAttestation(
              nonce,
            )
            if (token.isEmpty()) {
              throw RemoteException("Drasatia attestation failed")
            }
            Log.e("DrasatiaServerInterface", "Finish a atestation request")
            callback.onSuccess2(token)
          } catch (e: RemoteException) {
            callback.onFailure2(e.message)
          }
          return
        }
        18 -> {
          // Kind 18 reads the Boolean result of the finished work. If reading is interrupted or
          // the work failed, reschedule stays true, so listeners are told to reschedule.
          val processor = target as Processor
          val future = payload as CancelableFuture<*>
          val runner = argument as Work
          var reschedule = true
          try {
            reschedule = future.delegate.get() as Boolean
          } catch (e: InterruptedException) {
          } catch (e: ExecutionException) {
          }
          synchronized(processor.lock) {
            val id = Executor2.generationalIdOf(runner.workSpec)
            val workSpecId = id.workSpecId
            // The runner is removed only if the map still holds this exact instance, so a newer
            // runner under the same id survives.
            if (processor.runnerFor(workSpecId) === runner) {
              processor.removeRunner(workSpecId)
            }
            Logger.get().debug(Processor.TAG, Processor::class.java.simpleName + " " + workSpecId + " executed; reschedule = " + reschedule)
            // Listeners are notified while the processor lock is held, in list order.
            for (listener in processor.listeners) {
              listener.onExecuted(id, reschedule)
            }
          }
          return
        }
        19 -> {
          (target as WorkLauncher).h.startWork(
            payload as WorkToken,
            argument as RuntimeExtras,
          )
          return
        }
        20 -> {
          // Kind 20 reports visible items for the recycler view and adapter, together with the
          // activity's current reportedPositions collection.
          val recyclerView = payload as RecyclerView
          val selectedItems = (target as AlteFenPreferenceActivity).reportedPositions
          target.reportVisibleItems(
            recyclerView,
            argument as WebpageAdapter,
            selectedItems,
          )
          return
        }
        21 -> {
          // Kind 21 passes payload before argument, the reverse of kind 22.
          coo2iico.a(
            target as coo2iico,
            payload as String,
            argument as NativeAdInfo,
          )
          return
        }
        22 -> {
          coo2iico.b(
            target as coo2iico,
            argument as List<*>,
            payload as String,
          )
          return
        }
        23 -> {
          // Kind 23 forwards the source future, the result future and the async function to
          // Util.d.
          Util.d(
            target as ListenableFuture<*>,
            payload as SettableFuture<*>,
            argument as AsyncFunction<*, *>,
          )
          return
        }
        24 -> {
          // Kind 24 passes argument uncast, so any value, including null, reaches Util.b.
          Util.b(
            target as SettableFuture<*>,
            payload as Runnable,
            argument,
          )
          return
        }
        25 -> {
          // Kind 25 forwards the format and the reuse evaluation to the audio dispatcher's static
          // helper.
          AudioRendererEventListener.EventDispatcher.b(
            target as AudioRendererEventListener.EventDispatcher,
            payload as Format,
            argument as DecoderReuseEvaluation,
          )
          return
        }
        26 -> {
          // Kind 26 forwards the listener and the exception to the DRM dispatcher's static helper.
          DrmSessionEventListener.EventDispatcher.b(
            target as DrmSessionEventListener.EventDispatcher,
            payload as DrmSessionEventListener,
            argument as Exception,
          )
          return
        }
        27 -> {
          // Kind 27 forwards the preload exception and its media source to the manager's static
          // helper.
          BasePreloadManager.d(
            target as BasePreloadManager<*>,
            payload as PreloadException,
            argument as MediaSource,
          )
          return
        }
        28 -> {
          // Kind 28 passes argument before payload to c2oc2i.a.
          c2oc2i.a(
            target as c2oc2i,
            argument as String,
            payload as ProgressiveDownloader,
          )
          return
        }
        else -> {
          (target as com.zeus.gmc.sdk.mobileads.layout.b.c_2).a(
            payload as String,
            argument as Executor,
          )
          // Ends the fallback branch. Every kind without its own branch reaches it; target is cast
          // to the layout type and given the payload string and the executor in argument.
          return
        }
      }
    }
}
