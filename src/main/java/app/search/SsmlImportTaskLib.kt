/*
 * Runs one of many unrelated actions, chosen by kind, on a target and an argument that are cast to
 * the types that kind needs. The actions are GL surface setup for two render targets, a query
 * walk, an alias table sync, a latch release, a future completion, a job finish, and plain
 * forwards of a value to a listener or view. Target and argument are fixed at construction, so one
 * instance does one action, on whichever thread calls run. Objects of the wrong type for the kind
 * fail at the first cast, and a kind with no branch does nothing.
 */
package app.search

import android.text.Editable
import io.branch.search.internal.workflow.debugOptions.`a$a`
import android.app.job.JobParameters
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.ImageWriter
import android.view.Surface
import callbacks.TaskCallback
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import consumers.EventConsumer
import dualprocessor.RenderTask
import app.task2.VideoRenderTarget
import app.task2.VideoSurfaceCallback
import fonts.TypefaceHolder
import concurrent.callbacks.CancelableFuture
import concurrent.callbacks.Completer
import glutil.GlChecks
import camera.capture.ImageReleaseListener
import io.objectbox.query.Query
import listeners.SurfaceFactory
import io.branch.search.internal.sqlite.BatchConsumer
import objectquery.ObjectConsumerException
import objectquery.ObjectList
import R.FrameRequest
import processor.PendingSnapshot
import R.RenderTarget
import processor.SurfaceReleaseCallback
import surfaces.SurfaceHolderWrapper
import surfaces.SurfaceOutputEvent
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import android.content.Intent
import android.os.UserManager
import android.view.View
import app.search3.FuzzyUtils
import app.search3.ShortcutTypes
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import app.tracking.SuggestionLoader
import app.layout.ViewportLayoutHelper
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.ShortcutEntity as SesameShortcutEntity
import io.objectbox.Box
import org.json.JSONArray
import app.search5.CachedLinkSchema
import app.search5.asciiHash
import app.search5.SearchAliasSchema
import app.finder.suggest.SuggestionHolder

/**
 * Code run as SsmlImportTask's kinds 0, 1, 2, 4, 5, 11, 12, 13, 15, 19, 21
 * and 22 to 27 (CameraX's GL renderer and video surface processing, ObjectBox's query walk, the
 * concurrent-futures completer, datatransport's job service, font loading, a text-watcher helper of
 * the debug options); nothing in the project creates those kinds. Kept here whole, left out of the build.
 */
class SsmlImportTaskLib(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val task = target as RenderTask
                val latch = argument as CountDownLatch
                try {
                    task.run()
                } finally {
                    // Counting down in finally releases any thread waiting on the latch even when
                    // the task throws; the exception still propagates.
                    latch.countDown()
                }
            }
            // The completer is given null before the future is cancelled with interruption
            // allowed.
            1 -> {
                (target as Completer<Any?>).complete(null)
                (argument as CancelableFuture<*>).cancel(true)
            }
            // The false argument asks that the finished job not be rescheduled.
            2 -> {
                (target as JobInfoSchedulerService).jobFinished(argument as JobParameters, false)
            }
            11 -> {
                val editable = target as Editable
                @Suppress("UNCHECKED_CAST")
                `a$a`.a(editable, argument as Function1<Editable, Unit>)
            }
            12 -> {
                (target as ImageReleaseListener).onImageReleased(argument as ImageWriter)
            }
            // Walks the query's results by index, in order. A null element throws
            // IllegalStateException. An ObjectConsumerException from the consumer ends the walk
            // quietly and leaves the remaining elements unvisited. The index advances only after
            // accept returns.
            13 -> {
                val action = argument as BatchConsumer
                val query = target as Query<*>
                val snapshotIds = query.r()
                val objectList = ObjectList(query.g, snapshotIds)
                var index = 0
                while (index < objectList.size) {
                    val item = objectList[index] ?: throw IllegalStateException("Internal error: data object was null")
                    try {
                        action.accept(item)
                        index++
                    } catch (e: ObjectConsumerException) {
                        break
                    }
                }
            }
            15 -> {
                (target as TypefaceHolder).onTypefaceLoaded(argument as Typeface)
            }
            22 -> {
                val renderTarget = target as RenderTarget
                renderTarget.pendingSnapshots.add(argument as PendingSnapshot)
            }
            // The surface comes from the request with a SurfaceFactory of code 1 (kind 27 uses
            // code 2). It is registered with the renderer and then stored under the request in
            // outputSurfaces.
            23 -> {
                val callback = target as RenderTarget
                val executor = callback.glExecutor
                val req = argument as FrameRequest
                val surface = req.getSurface(executor, SurfaceFactory(1, callback, req))
                callback.renderer.registerOutputSurface(surface)
                callback.outputSurfaces[req] = surface
            }
            // The input count rises first. The two checks then require an initialized renderer and
            // the renderer's GL thread before any texture is made.
            24 -> {
                val callback = target as RenderTarget
                callback.inputSurfaceCount++

                val renderer = callback.renderer
                GlChecks.checkInitialized(true, renderer.initialized)
                GlChecks.checkGlThread(renderer.glThread)

                val texture = SurfaceTexture(renderer.textureId)
                val surfaceHolder = argument as SurfaceHolderWrapper
                val resolution = surfaceHolder.resolution
                // The texture is sized before it is wrapped in a Surface, so producers get buffers
                // at the holder's resolution.
                texture.setDefaultBufferSize(resolution.width, resolution.height)

                val surface = Surface(texture)

                val renderCallback = TaskCallback(10, callback, surfaceHolder)
                val executor = callback.glExecutor
                surfaceHolder.setTransformationInfoListener(executor, renderCallback)

                // The holder receives the surface on the GL executor, with a release callback that
                // holds both the texture and the surface. The frame listener is attached last, on
                // glHandler.
                surfaceHolder.provideSurface(surface, executor, SurfaceReleaseCallback(callback, surfaceHolder, texture, surface))

                texture.setOnFrameAvailableListener(callback, callback.glHandler)
            }
            // The consumer is read from the reference when run executes, not when the task is
            // made, so the one stored last gets the event.
            25 -> {
                val request = target as FrameRequest
                @Suppress("UNCHECKED_CAST")
                ((argument as AtomicReference<*>).get() as EventConsumer<Any?>).accept(SurfaceOutputEvent(request))
            }
            26 -> {
                val callback = target as VideoRenderTarget
                callback.inputSurfaceCount++
                val holder = argument as SurfaceHolderWrapper

                val renderer = callback.renderer
                GlChecks.checkInitialized(true, renderer.initialized)
                GlChecks.checkGlThread(renderer.glThread)

                // Primary holders draw on the primary texture id and all others on the secondary
                // one. Only the secondary texture gets a frame listener; the primary one is just
                // stored.
                val isPrimary = holder.isPrimary
                val textureId = if (isPrimary) renderer.primaryTextureId else renderer.secondaryTextureId
                val surfaceTexture = SurfaceTexture(textureId)
                val resolution = holder.resolution
                surfaceTexture.setDefaultBufferSize(resolution.width, resolution.height)
                val surface = Surface(surfaceTexture)

                val callbackEvent = VideoSurfaceCallback(callback, surfaceTexture, surface)
                holder.provideSurface(surface, callback.glExecutor, callbackEvent)

                if (isPrimary) {
                    callback.primaryTexture = surfaceTexture
                } else {
                    callback.secondaryTexture = surfaceTexture
                    surfaceTexture.setOnFrameAvailableListener(callback, callback.glHandler)
                }
            }
            27 -> {
                val callback = target as VideoRenderTarget
                val executor = callback.glExecutor
                val req = argument as FrameRequest
                val surface = req.getSurface(executor, SurfaceFactory(2, callback, req))
                callback.renderer.registerOutputSurface(surface)
                callback.outputSurfaces[req] = surface
            }
            // Kind 4 passes a section that may be null, while kind 5 needs a non-null AiRagResult,
            // so a null argument fails the cast.
            4 -> {
                (((target as SuggestionHolder).containerView as SearchContainerView)).setBastMatchResult(argument as SearchSection?)
            }
            5 -> {
                (((target as SuggestionHolder).containerView as SearchContainerView)).setAiRageResult(argument as AiRagResult)
            }
            // Syncs the stored aliases with newAliases. For each new alias, the query is run with
            // f() as the text parameter and a score range of j() minus one to j() plus one, and
            // the collected results keep one entry per i(). Example: a j() of 10 searches scores 9
            // to 11.
            19 -> {
                @Suppress("UNCHECKED_CAST")
                val entityBox = target as Box<SearchAlias>
                @Suppress("UNCHECKED_CAST")
                val newAliases = argument as ArrayList<SearchAlias>
                val builder = entityBox.query()
                builder.g(SearchAliasSchema.text, "")
                builder.a()
                val oldAliasQuery = builder.b()
                val existingAliases = oldAliasQuery.use { query ->
                    val collected = ArrayList<SearchAlias>()
                    for (alias in newAliases) {
                        query.D(SearchAliasSchema.text, alias.f())
                        // only aliases whose score lies within one of the new alias' score
                        val lower = alias.j() - 1L
                        val upper = alias.j() + 1L
                        val scoreProperty = SearchAliasSchema.score
                        query.f()
                        query.nativeSetParameters(query.l, scoreProperty.entity.getEntityId(), scoreProperty.getId(), null, lower, upper)
                        query.n().toCollection(collected)
                    }
                    collected.distinctBy { it.i() }.toMutableList()
                }
                // A collected alias equal to a new one in f(), j() and g() gives its i() to that
                // new alias through k() and leaves the removal list. Every collected alias left
                // unmatched is removed before newAliases is put.
                for (alias in newAliases) {
                    val match = existingAliases.firstOrNull { searchAlias ->
                        (searchAlias.f() == alias.f() && searchAlias.j() == alias.j()
                                && searchAlias.g() == alias.g())
                    }
                    if (match != null) {
                        alias.k(match.i())
                        existingAliases.remove(match)
                    }
                }
                entityBox.remove(existingAliases)
                entityBox.put(newAliases)
            }
            21 -> {
                val helper = target as ViewportLayoutHelper
                val view = argument as View
                // rootWindowInsets is null while the view is not attached to a window, and in that
                // case the listener is not called.
                val insets = view.rootWindowInsets
                if (insets != null) {
                    helper.insetsListener.onApplyInsets(insets)
                }
            }
        }
    }
}
