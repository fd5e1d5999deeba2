/*
 * Packs many small callbacks into one Runnable type: the constructor fixes a kind number plus two
 * untyped values, and run() casts them to the types that kind expects and performs that action.
 * Nothing is checked up front, so a target or argument of the wrong type fails with
 * ClassCastException only when run() executes. Several kinds change shared state under the owning
 * object's lock, and most kinds from 10 up forward to helper methods on the classes they name. Any
 * kind not matched, including negative values and values above 28, falls to the PlayerView branch.
 */
package app.finder.startup

import analytics.ClientWrapper
import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.view.Surface
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.room.TransactionExecutor
import capture.CaptureSession
import com.google.android.gms.internal.measurement.MultiKindTask
import com.google.common.collect.K_2
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.u_2
import com.google.firebase.components.LazySet
import com.google.firebase.components.OptionalProvider
import com.xiaomi.debug.AdInspectorActivity
import com.xiaomi.miglobaladsdk.internal.Mdesdsddmd.Meeeddmedsm
import com.xiaomi.miglobaladsdk.internal.Mdsdmmems.Mmddd
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.VideoAd
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.player.cco22
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.SimpleBasePlayer
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.audio.AudioManagerCompat
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util.ConditionVariable
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.MediaMetricsListener
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.audio.AudioRendererEventListener
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.audio.AudioSink
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.audio.DefaultAudioSink
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.ui.PlayerView
import common.ExecutionListener
import common.ExecutionProcessor
import common.TaskRequest
import config.OptionSet
import executor.TaskExecutor
import inject.Provider
import miuix.appcompat.app.E_2
import model.WorkId
import render.RenderController
import render.RenderListener
import render.VideoRenderer
import session.SessionConfigImpl
import surface.SurfaceOutput
import surface.SurfaceRequest
import ui.FinderUiHost

/**
 * Runs one of several deferred actions, chosen by [kind], on [target] with [argument].
 */
class RunnableDispatcher(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            // Forwards to the host's UI helper; the host must expose a FinderUiHelper, or the cast
            // fails.
            0 -> FinderUiHelper.handle((target as FinderUiHost).uiHelper as FinderUiHelper, argument as E_2)
            1 -> (target as TaskExecutor).execute(argument as Runnable)
            2 -> {
                val controller = target as RenderController
                val activeRequest: Any? = controller.activeRequest
                // Identity comparison: the controller refreshes only if this surface request is
                // still the active one, so a callback for a replaced request does nothing.
                if (argument as SurfaceRequest === activeRequest) {
                    controller.refresh()
                }
            }
            3 -> {
                val listener = target as RenderListener
                val sessionConfig = argument as SessionConfigImpl
                (sessionConfig.registry.listeners as ArrayList<Any?>).remove(listener)
                sessionConfig.observers.remove(listener)
            }
            4 -> {
                val renderer = (target as SurfaceOutput).renderer as VideoRenderer
                val surface = argument as Surface
                renderer.output.setSurface(surface)
            }
            5 -> {
                val activity = target as ComponentActivity
                val dispatcher = argument as OnBackPressedDispatcher
                ComponentActivity.`access$addObserverForBackInvoker`(activity, dispatcher)
            }
            6 -> {
                val options = HashSet<Any?>()
                val optionSet = target as OptionSet?
                if (optionSet != null) {
                    options.addAll(optionSet.options)
                }
                (argument as CaptureSession).callback.javaClass
            }
            7 -> {
                val task = target as Runnable
                val transactionExecutor = argument as TransactionExecutor
                // The finally block schedules the next queued task even when this one throws, so a
                // failing task does not stall the executor's queue.
                try {
                    task.run()
                } finally {
                    transactionExecutor.scheduleNext()
                }
            }
            8 -> {
                val processor = target as ExecutionProcessor
                val workId = argument as WorkId
                // Each listener is told about the work id with false as the second argument, all
                // while holding the processor's lock, so they are notified in list order.
                synchronized(processor.lock) {
                    for (listener in processor.listeners as ArrayList<ExecutionListener>) {
                        listener.onExecuted(workId, false)
                    }
                }
            }
            9 -> {
                val exception = argument as RuntimeException
                // Rethrows the argument wrapped in a new RuntimeException, so the thread running
                // this sees the crash with the original exception as its cause.
                throw RuntimeException("Transformation matrixTransformation() crashed with exception.", exception)
            }
            10 -> ((target as ClientWrapper).client as MultiKindTask).w(argument as TaskRequest, 3)
            11 -> (target as u_2).s(argument as K_2)
            12 -> {
                val optionalProvider = target as OptionalProvider<Any?>
                val provider = argument as Provider<Any?>
                // A provider may be set only once: any delegate other than the empty provider
                // means one was already set, and a second call throws.
                if (optionalProvider.delegate !== OptionalProvider.EMPTY_PROVIDER) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // Taking and clearing the handler and setting the delegate happen in one locked
                // step. The handler is then called outside the lock with the new provider.
                val handler = synchronized(optionalProvider) {
                    val currentHandler = optionalProvider.handler
                    optionalProvider.handler = null
                    optionalProvider.delegate = provider
                    currentHandler
                }
                handler.handle(provider)
            }
            13 -> {
                val lazySet = target as LazySet<Any?>
                val provider = argument as Provider<Any?>
                synchronized(lazySet) {
                    // Before the real set exists, providers are queued unresolved; after that,
                    // each new provider is resolved at once with get() and its value added, all
                    // under the set's lock.
                    if (lazySet.actualSet == null) {
                        lazySet.providers.add(provider)
                    } else {
                        lazySet.actualSet.add(provider.get())
                    }
                }
            }
            14 -> AdInspectorActivity.k(target as AdInspectorActivity, argument as Map<*, *>)
            15 -> Mmddd.d(target as Mmddd, argument as Meeeddmedsm)
            16 -> BaseNativeAd.a(target as BaseNativeAd, argument as INativeAd)
            17 -> VideoAd.a(target as VideoAd, argument as Runnable)
            18 -> cco22.a(target as cco22, argument as Runnable)
            19 -> SimpleBasePlayer.l0(target as SimpleBasePlayer, argument as ListenableFuture)
            20 -> AudioManagerCompat.a(target as Context, argument as ConditionVariable)
            21 -> MediaMetricsListener.b(target as MediaMetricsListener, argument as TrackChangeEvent)
            22 -> MediaMetricsListener.c(target as MediaMetricsListener, argument as NetworkEvent)
            23 -> MediaMetricsListener.a(target as MediaMetricsListener, argument as PlaybackErrorEvent)
            24 -> MediaMetricsListener.d(target as MediaMetricsListener, argument as PlaybackMetrics)
            25 -> MediaMetricsListener.e(target as MediaMetricsListener, argument as PlaybackStateEvent)
            26 -> AudioRendererEventListener.EventDispatcher.a(target as AudioRendererEventListener.EventDispatcher, argument as String)
            27 -> DefaultAudioSink.a(target as AudioSink.Listener, argument as AudioSink.AudioTrackConfig)
            28 -> SphericalGLSurfaceView.b(target as SphericalGLSurfaceView, argument as SurfaceTexture)
            else -> PlayerView.b(target as PlayerView, argument as Bitmap)
        }
    }
}
