/*
 * Holds four untyped slots whose meaning depends on the method called; each method casts them back
 * to the types it needs. apply starts opening a camera capture session: under the session lock it
 * registers the session as opening, builds a future from a ComposedTask and stores it on the
 * session. attachCompleter acquires surfaces, records the completer and asks the camera device to
 * create the session. processCachedFiles walks a cache directory for a processor, and the other
 * two methods only forward the slots.
 */
package app.search5

import android.content.Context
import android.graphics.Point
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.params.SessionConfiguration
import android.os.Looper
import ads.columbus.ColumbusNativeEntity
import app.bridge.CallbackBridge
import app.bridge.DelegateWrapper
import camera.CaptureSessionFactory
import camera.CaptureSessionImpl
import checks.Checks
import com.google.common.util.concurrent.ListenableFuture
import com.mi.appfinder.common.bean.FinderContainer
import com.xiaomi.miglobaladsdk.SdkInitializationListener
import com.xiaomi.miglobaladsdk.internal.Memsmmmmmem.Meeeddmedsm
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.TrackGroup
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import concurrent.callbacks.Completer
import concurrent.callbacks.CompleterHandler
import completer.SafeFuture
import consumers.ObjectConsumer
import consumers.ObjectConsumerException
import model.AppFinderContainer
import device.CameraDeviceWrapper
import device.WrappedCameraAccessException
import starter.ActivityStarter
import executors.DirectExecutor
import futureutils.AsyncFunction
import futures.FailedFuture
import futures.Futures
import futures.RunnableWrapper
import hints.Hints
import app.finder.holder.ToggleViewHolder
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.branch.search.sesame_lite.internal.ShortcutUsage
import io.objectbox.query.Query
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.l_2
import io.sentry.m_2
import io.sentry.n_2
import java.io.File
import java.lang.ref.WeakReference
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import observers.Observer
import app.finder.json.MultiImageHolder
import search.sections.SearchSection
import session.SessionConfig
import app.search3.ShortcutRow
import app.finder.suggest.SuggestionHolder
import surfacelist.DeferredSurfaces
import surfaces.DeferredSurface
import surfaces.SurfaceClosedException
import app.thread2.ThreadPools
import util.Utils
import wrappers.DeviceHolder

/**
 * Library code (the ads SDK initializer, CameraX capture-session opening, Sentry's cached-file
 * processing, the player's track selection) run as kinds of ComposedTask; nothing
 * in the project calls it. Kept here whole, left out of the build.
 */
class ComposedTaskLib(val primary: Any?, val secondary: Any?, val tertiary: Any?, val quaternary: Any?) : CompleterHandler, AsyncFunction {
	/**
	 * Passes the four slots, cast in order, to Meeeddmedsm.a.
	 */
	override fun Meeeddmedsm() {
		Meeeddmedsm.a(primary as Meeeddmedsm?, secondary as WeakReference<Context?>?, tertiary as Set<String?>?, quaternary as SdkInitializationListener?)
	}

	/**
	 * Here the slots are the session, camera device, session config and surface list. Other
	 * sessions are force-closed only when the quirk is enabled, before any lock is taken.
	 */
	override fun apply(input: Any?): ListenableFuture<*> {
		val captureSession: CaptureSessionImpl = primary as CaptureSessionImpl
		val cameraDevice: CameraDevice? = secondary as CameraDevice?
		val sessionConfig: SessionConfig? = tertiary as SessionConfig?
		val surfaces: List<DeferredSurface>? = quaternary as List<DeferredSurface>?
		if (captureSession.forceCloseQuirk.enabled) {
			for (other in captureSession.factory.getSessions() as ArrayList<CaptureSessionImpl>) {
				other.forceClose()
			}
		}
		captureSession.log("start openCaptureSession")
		val result: ListenableFuture<*>
		synchronized(captureSession.lock) {
			// A disabled opener returns an already failed future holding a CancellationException.
			// The session is then neither registered nor given a future.
			if (captureSession.openerDisabled) {
				result = FailedFuture(CancellationException("Opener is disabled"), 1)
			} else {
				val captureSessionFactory: CaptureSessionFactory = captureSession.factory
				// The factory lock is taken inside the session lock.
				synchronized(captureSessionFactory.lock) {
					(captureSessionFactory.openingSessions as LinkedHashSet<CaptureSessionImpl>).add(captureSession)
				}
				val deviceBridge: CallbackBridge = CallbackBridge()
				deviceBridge.target = CameraDeviceWrapper(Objects.requireNonNull(cameraDevice), null)
				// The task receives session, surfaces, bridge and config, the same order in which
				// attachCompleter reads its slots.
				val future: SafeFuture = ActivityStarter.getFuture(ComposedTask(captureSession, surfaces, deviceBridge, sessionConfig))
				captureSession.openCaptureSessionFuture = future
				val callback: DelegateWrapper = DelegateWrapper(captureSession)
				val executor: DirectExecutor = Utils.directExecutor()
				future.addListener(RunnableWrapper(0, future, callback), executor)
				// Callers receive the nonCancelling wrapper, while the session keeps the raw
				// future.
				result = Futures.nonCancelling(captureSession.openCaptureSessionFuture)
			}
		}
		return result
	}

	/**
	 * Here the slots are the session, surfaces, device bridge and config. The same lock is entered
	 * three times; JVM monitors are reentrant, so the nesting does not block.
	 */
	@Throws(SurfaceClosedException::class, WrappedCameraAccessException::class)
	override fun attachCompleter(completer: Completer<*>?): Any? {
		val captureSession: CaptureSessionImpl = primary as CaptureSessionImpl
		val surfaces: List<DeferredSurface> = secondary as List<DeferredSurface>
		val deviceBridge: CallbackBridge = tertiary as CallbackBridge
		val sessionConfig: SessionConfig = quaternary as SessionConfig
		synchronized(captureSession.lock) {
			synchronized(captureSession.lock) {
				// Releases the surfaces held from an earlier attempt.
				synchronized(captureSession.lock) {
					val heldSurfaces: List<DeferredSurface>? = captureSession.heldSurfaces
					if (heldSurfaces != null) {
						DeferredSurfaces.releaseAll(heldSurfaces)
						captureSession.heldSurfaces = null
					}
				}
				// Surfaces are acquired in list order. An empty list acquires nothing but is still
				// stored as held.
				if (!surfaces.isEmpty()) {
					var i = 0
					try {
						do {
							surfaces[i].acquire()
							i++
						} while (i < surfaces.size)
					} catch (e: SurfaceClosedException) {
						// Undoes the surfaces acquired before the one that failed.
						for (j in i - 1 downTo 0) {
							// Example: with three surfaces and the second failing, i is 1, so only
							// surface 0 is released. heldSurfaces stays null because it was
							// cleared above.
							surfaces[j].release()
						}
						throw e
					}
				}
				captureSession.heldSurfaces = surfaces
			}
			// This check runs after acquisition, so a second call that fails it leaves the new
			// surfaces held.
			Checks.checkState("The openCaptureSessionCompleter can only set once!", captureSession.openCaptureSessionCompleter == null)
			captureSession.openCaptureSessionCompleter = completer
			val deviceHolder: DeviceHolder = deviceBridge.target as CameraDeviceWrapper
			val sessionConfiguration: SessionConfiguration = sessionConfig.impl.sessionConfiguration
			try {
				(deviceHolder.device as CameraDevice).createCaptureSession(sessionConfiguration)
			} catch (e: CameraAccessException) {
				// The completer stays recorded on the session even when creation fails.
				throw WrappedCameraAccessException(e)
			}
			return "openCaptureSession[session=$captureSession]"
		}
	}

	/**
	 * Here the slots are the outer logger, path text, processor and directory. Start and finish go
	 * to the outer logger; everything else goes to the processor's logger.
	 */
	fun processCachedFiles() {
		val directory: File = quaternary as File
		val path: String? = secondary as String?
		val logger: ILogger = primary as ILogger
		logger.log(SentryLevel.DEBUG, "Started processing cached files from %s", path)
		val processor: n_2 = tertiary as n_2
		val processorLogger: ILogger = processor.a_4
		try {
			processorLogger.log(SentryLevel.DEBUG, "Processing dir. %s", directory.absolutePath)
			if (!directory.exists()) {
				processorLogger.log(SentryLevel.WARNING, "Directory '%s' doesn't exist. No cached events to send.", directory.absolutePath)
			} else if (!directory.isDirectory) {
				processorLogger.log(SentryLevel.ERROR, "Cache dir %s is not a directory.", directory.absolutePath)
			} else {
				// The unfiltered listing drives the loop. The filtered listing below only supplies
				// the logged count, which can differ from the number of files handled.
				val files: Array<File>? = directory.listFiles()
				if (files == null) {
					processorLogger.log(SentryLevel.ERROR, "Cache dir %s is null.", directory.absolutePath)
				} else {
					val relevantFiles: Array<File>? = directory.listFiles(l_2(processor))
					processorLogger.log(SentryLevel.DEBUG, "Processing %d items from cache dir %s", if (relevantFiles != null) relevantFiles.size else 0, directory.absolutePath)
					for (file in files) {
						if (!file.isFile) {
							processorLogger.log(SentryLevel.DEBUG, "File %s is not a File.", file.absolutePath)
						} else {
							processorLogger.log(SentryLevel.DEBUG, "Processing file: %s", file.absolutePath)
							// Each regular file goes to processor.b with its own Hints object.
							processor.b(file, Hints.create(m_2(processor.b, processorLogger)))
						}
					}
				}
			}
		} catch (e: Throwable) {
			// Any Throwable ends the walk but is logged, so the finish line is still written.
			processorLogger.log(SentryLevel.ERROR, e, "Failed processing '%s'", directory.absolutePath)
		}
		logger.log(SentryLevel.DEBUG, "Finished processing cached files from %s", path)
	}

	/**
	 * Forwards the four slots, then the renderer index, track group and format support, to
	 * DefaultTrackSelector.b.
	 */
	override fun create(rendererIndex: Int, trackGroup: TrackGroup?, formatSupport: IntArray?): List<Nothing> {
		return DefaultTrackSelector.b(primary as DefaultTrackSelector.Parameters?, secondary as String?, tertiary as IntArray?, quaternary as Point?, rendererIndex, trackGroup, formatSupport) as List<Nothing>
	}

}
