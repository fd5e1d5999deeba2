/*
 * Adapts one object to many listener and callback interfaces, and picks the behaviour of each
 * callback from the integer kind against the target it was built with. Each override casts target
 * to the type its kind expects, so a wrong kind and target pairing fails with a ClassCastException
 * at call time. Some branches build new dispatchers over the same object with another kind. This
 * chains steps: camera shutdown creates a kind 9 completer, and expired-event cleanup reads rows
 * through kind 17. Several branches take a repository or queue lock, and the SQL branches run
 * inside a database transaction.
 */
package app.dispatch2

import android.database.Cursor
import android.os.SystemClock
import android.util.Log
import app.async.TaskRunner
import app.camera.CameraRepository
import app.camera.capture.CaptureConfig
import app.camera.capture.CaptureResult
import app.camera.capture.CaptureNode
import app.camera.ImageQueue
import app.glide.GlideImageCallback
import app.camera.FrameInfo
import app.camera.FrameListener
import app.camera.FrameQueue
import futureutils.FutureUtils
import futureutils.ImmediateFuture
import camera.capture.ComponentContainer
import app.common.CommonUtils
import configstore.ConfigValues
import app.config3.FetchResponse
import app.dispatch3.DispatchHolder
import app.dispatch5.SentryClient
import app.encoder.JsonEncoder
import app.encoder.RegistryBuilder
import app.finder.json.MultiImageHolder
import app.finder.search.FinderCallback
import app.finder.search.FinderSearchRequest
import app.search.base.ResultListener
import observers.Observer as SearchCallback
import app.finder.search.SearchRequestTask
import app.finder5.AppFinder
import app.finder5.SearchTask
import app.ads2.MediationComponent
import app.store.Transformer
import app.history.HistoryDao
import app.fenvevik.DispatchingFunction
import health.DropReason
import app.model.ModelEntry
import R.ResultKey
import R.FrameRequest
import app.sessions.SessionEvent
import app.sessions.SessionEvents
import persistence.EventStore
import app.store.LogListener
import synchronization.CriticalSection
import app.transport.BackendConfig
import app.transport.BackendEntry
import app.transport.EncodeException
import app.transport.HttpRequest
import app.transport.HttpResponse
import app.transport.ResponseParser
import app.transport.TransportContextHolder
import app.transport.TransportHolder
import com.google.android.gms.tasks.Task
import app.tasks.TaskListener
import app.util.Encodings
import app.consent.ConsentResult
import app.consent.ConsentListener
import app.resource.ResultCallback
import concurrent.callbacks.Completer
import concurrent.callbacks.CompleterHandler
import com.google.common.util.concurrent.ListenableFuture
import com.mi.appfinder.common.bean.FinderContainer
import com.xiaomi.miglobaladsdk.SdkInitializationListener
import com.xiaomi.miglobaladsdk.appopenad.OpenNativeAdActivity
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.FlagSet
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.Player
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.SimpleBasePlayer
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util.ListenerSet
import java.io.BufferedReader
import logging.Logger
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.HashMap
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Callback object whose behaviour is selected by [kind]; [target] is the object it acts on.
 */
class MultiTypeDispatcher(val target: Any, val kind: Int) :
    CompleterHandler,
    FrameListener,
    ResultListener,
    SearchCallback,
    SdkInitializationListener,
    FinderCallback,
    LogListener,
    CriticalSection,
    TaskListener<ConfigValues, ConfigValues>,
    Transformer<Any, Any?>,
    ResultCallback<Any>,
    ConsentListener,
    com.google.firebase.components.d_2,
    INativeAd.IAdOnClickListener,
    ListenerSet.IterationFinishedEvent<Any> {
  /** The target under the name the search bar's focus listener reads (kind 11: the SearchBar). */
  @JvmField val owner: Any = target

  /**
   * Returns a label string for the future being attached; the completer is stored on, or handed on
   * from, the target. Kinds 0, 9, 10 and 18 are handled by name, and every other kind treats
   * target as a FrameRequest.
   */
  override fun attachCompleter(completer: Completer<*>): Any {
    when (kind) {
      0 -> {
        val session = target as CameraSession
        // The session's closer is closed before the repository is torn down, and this happens
        // outside repo.lock.
        session.closer.close()
        val repo = session.repository
        val deinitFuture: ListenableFuture<*> =
          synchronized(repo.lock) {
            // With no cameras left, the existing deinit future is reused, or an already-completed
            // null future is used, so repeated shutdowns do not wait on anything new.
            if (repo.cameras.isEmpty()) {
              repo.deinitFuture ?: ImmediateFuture.NULL_FUTURE
            } else {
              var future = repo.deinitFuture
              if (future == null) {
                // The completer for the new future is attached by a kind 9 dispatcher, which
                // stores it in repo.completer. Java monitors are reentrant, so kind 9 taking
                // repo.lock is fine even when reached on this thread while the lock is already
                // held.
                future =
                  FutureUtils.createCompleter(MultiTypeDispatcher(repo, kind = 9))
                repo.deinitFuture = future
              }
              // Cameras are copied into closing before their release futures are started. Each
              // release future gets a TaskRunner over the repository and camera, run on the
              // background executor.
              repo.closing.addAll(repo.cameras.values)
              for (camera in repo.cameras.values) {
                camera.release()
                    .addListener(
                      TaskRunner(22, repo, camera),
                      CommonUtils.backgroundExecutor(),
                    )
              }
              // Clearing the map makes a later call take the empty branch and get back the same
              // pending future.
              repo.cameras.clear()
              future
            }
          }
        // The session's completer is only handed on after the deinit future finishes, and the
        // TaskRunner runs on the session's own executor.
        deinitFuture.addListener(TaskRunner(2, session, completer), session.executor)
        return "CameraX shutdownInternal"
      }
      9 -> {
        val repo = target as CameraRepository
        synchronized(repo.lock) {
          repo.completer = completer
          return "CameraRepository-deinit"
        }
      }
      10 -> {
        val dao = target as HistoryDao
        // The completer is passed to a TaskRunner on the main executor. The returned label adds
        // the current uptime, so labels from separate calls differ.
        CommonUtils.mainExecutor().execute(TaskRunner(27, dao, completer))
        return dao.toString() + " [fetch@" + SystemClock.uptimeMillis() + "]"
      }
      18 -> {
        val key = target as ResultKey
        key.completer = completer
        return "SettableFuture hashCode: " + key.hashCode()
      }
    }
    val request = target as FrameRequest
    request.outputFuture = completer
    return "SurfaceOutputImpl close future complete"
  }

  /**
   * Kind 1 counts and queues the frame, kind 8 hands the newest image to a capture node, and any
   * other kind feeds an encoder through an ImageQueue.
   */
  override fun onFrame(reader: FrameInfo) {
    when (kind) {
      1 -> {
        val sink = target as FrameQueue
        // Only the counter update is under sink.lock; pushFrame runs after the lock is released.
        synchronized(sink.lock) { sink.frameCount++ }
        sink.pushFrame(reader)
      }
      8 -> {
        val node = target as CaptureNode
        try {
          // A null image and an IllegalStateException are both reported as a CaptureResult for the
          // current config id. If node.config is null, no error is reported at all.
          val proxy = reader.acquireLatestImage()
          if (proxy != null) {
            node.handleImage(proxy)
          } else {
            (node.config as CaptureConfig?)?.let { node.notifyError(CaptureResult(it.id, CaptureException("Failed to acquire latest image", null))) }
          }
        } catch (exception: IllegalStateException) {
          (node.config as CaptureConfig?)?.let { node.notifyError(CaptureResult(it.id, CaptureException("Failed to acquire latest image", exception))) }
        }
      }
      else -> {
        val queue = target as ImageQueue
        // The closed check, the image acquisition and the encoder hand-off all happen under one
        // lock, so none of them can interleave with a change to closed. Once closed, the image is
        // not acquired.
        synchronized(queue.lock) {
          if (!queue.closed) {
            val proxy = reader.acquireNextImage()
            val image = proxy?.getImage()
            if (proxy == null || image == null) {
              // Returning here leaves the synchronized block and releases queue.lock without
              // queueing anything.
              return
            }
            // The stored timestamp replaces the image's own only when hasTimestamp is set and the
            // value is not -1.
            if (queue.hasTimestamp) {
              val timestamp = queue.timestamp
              // -1 means no timestamp override is set
              if (timestamp != -1L) {
                image.setTimestamp(timestamp)
              }
            }
            queue.encoder.queueInputImage(image)
          }
        }
      }
    }
  }

  /**
   * Each branch drops the result when the shared SearchTask cancel flag is set. Kind 3 posts
   * delivery to the main handler, and the other kinds call the request's callback directly when it
   * is non-null.
   */
  override fun onResult(holder: MultiImageHolder?) {
    when (kind) {
      2 -> {
        val request = target as SearchRequestTask
        if (!SearchTask.isCancelled()) {
          val callback: SearchCallback? = request.callback
          if (callback != null) {
            callback.onResult(holder)
          }
        }
      }
      3 -> {
        val request = target as SearchRequestTask
        if (!SearchTask.isCancelled()) {
          AppFinder.mainHandler.post(TaskRunner(7, request, holder))
        }
      }
      else -> {
        val request = target as SearchRequestTask
        if (!SearchTask.isCancelled()) {
          val callback: SearchCallback? = request.callback
          if (callback != null) {
            callback.onResult(holder)
          }
        }
      }
    }
  }

  override fun onConsentUpdate(result: ConsentResult) {
    com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.a.a.a(
      target as com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.a.b_2,
      result,
    )
  }

  /**
   * Sends the request body as gzip-compressed JSON by POST. It maps connection failures to 500,
   * encoding and write failures to 400, and otherwise the server's status to an HttpResponse.
   */
  @Throws(IOException::class)
  override fun doSend(o: Any): HttpResponse {
    val request = o as HttpRequest
    val backend = target as BackendConfig
    val url = request.url
    val s = "TRuntime." + "CctTransportBackend"
    if (Log.isLoggable(s, Log.INFO)) {
      Log.i(s, String.format("Making request to: %s", url))
    }
    val connection = request.url.openConnection() as HttpURLConnection
    // The connect timeout is fixed at 30000 ms, which is 30 seconds, while the read timeout comes
    // from the backend config.
    connection.setConnectTimeout(30000)
    connection.setReadTimeout(backend.readTimeout)
    connection.setDoOutput(true)
    // Redirects are not followed automatically, so a 3xx status reaches the code below and its
    // Location is returned to the caller.
    connection.setInstanceFollowRedirects(false)
    connection.setRequestMethod("POST")
    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.9"))
    connection.setRequestProperty("Content-Encoding", "gzip")
    connection.setRequestProperty("Content-Type", "application/json")
    connection.setRequestProperty("Accept-Encoding", "gzip")
    val apiKey = request.apiKey
    // The key header is only sent when the request carries a non-null key.
    if (apiKey != null) {
      connection.setRequestProperty("X-Goog-Api-Key", apiKey)
    }
    try {
      // Closing the gzip stream writes the gzip trailer before the connection's output stream is
      // closed.
      connection.getOutputStream().use { outputStream ->
        GZIPOutputStream(outputStream).use { stream ->
          val encoderConfig = backend.encoderConfig
          val body = request.body
          val bufferedWriter = BufferedWriter(OutputStreamWriter(stream))

          val builder = encoderConfig.delegate
          // The JSON encoder uses the object encoders, value encoders, fallback encoder and
          // null-skipping flag from the config's delegate.
          val encoder = JsonEncoder(bufferedWriter, builder.objectEncoders, builder.valueEncoders, builder.fallbackEncoder, builder.ignoreNullValues)
          encoder.encodeBatch(body)
          encoder.finish()
          // The BufferedWriter is never closed itself, so this flush moves its buffered characters
          // into the gzip stream before that stream is closed.
          encoder.writer.flush()
        }
      }
    } catch (e: ConnectException) {
      // ConnectException and UnknownHostException are both IOExceptions, so they must be caught
      // before the general IOException clause to get 500 instead of 400.
      Logger.error(
        "CctTransportBackend",
        "Couldn't open connection, returning with 500",
        e,
      )
      return HttpResponse(500, null as URL?, 0L)
    } catch (e: UnknownHostException) {
      Logger.error(
        "CctTransportBackend",
        "Couldn't open connection, returning with 500",
        e,
      )
      return HttpResponse(500, null as URL?, 0L)
    } catch (e: EncodeException) {
      Logger.error(
        "CctTransportBackend",
        "Couldn't encode request, returning with 400",
        e,
      )
      return HttpResponse(400, null as URL?, 0L)
    } catch (e: IOException) {
      Logger.error(
        "CctTransportBackend",
        "Couldn't encode request, returning with 400",
        e,
      )
      return HttpResponse(400, null as URL?, 0L)
    }
    // The status is only read after the whole body has been written, and reading it waits for the
    // server's reply.
    val responseCode = connection.getResponseCode()
    val responseCode2: Int = responseCode
    val s1 = "TRuntime." + "CctTransportBackend"
    if (Log.isLoggable(s1, Log.INFO)) {
      Log.i(s1, String.format("Status Code: %d", responseCode2))
    }
    Logger.d("CctTransportBackend", String.format("Content-Type: %s", connection.getHeaderField("Content-Type")))
    Logger.d("CctTransportBackend", String.format("Content-Encoding: %s", connection.getHeaderField("Content-Encoding")))
    // For 301, 302 and 307 the Location header becomes the redirect URL, with a wait time of 0.
    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
      val headerField = connection.getHeaderField("Location")
      return HttpResponse(responseCode, URL(headerField), 0L)
    } else if (responseCode != 200) {
      // Any other status apart from 200 returns without reading the body.
      return HttpResponse(responseCode, null as URL?, 0L)
    } else {
      connection.getInputStream().use { inputStream ->
        val stream = if ("gzip"== connection.getHeaderField("Content-Encoding"))
          GZIPInputStream(inputStream)
        else
          inputStream
        stream.use { stream ->
          val reader = BufferedReader(InputStreamReader(stream))
          val parsed = ResponseParser.parse(reader)
          // On 200, the wait time comes from the parsed response body's nextRequestWaitMillis.
          return HttpResponse(responseCode, null as URL?, parsed.nextRequestWaitMillis)
        }
      }
    }
  }

  /**
   * Kinds 13, 14 and 15 each run one transaction and return from their own branch; any other kind
   * loads transport contexts. In each branch, endTransaction always runs, but the work only
   * commits if setTransactionSuccessful was reached.
   */
  override fun execute(): Any? {
    val h = target
    when (kind) {
      13 -> {
        val store = h as EventStore
        // The client is created with these fields reset, then handed with an empty map to the
        // cursor consumer that reads the dropped-event rows. The consumer's result is returned as
        // a ModelEntry.
        val client = SentryClient(3, false)
        client.options = null
        client.transport = ArrayList<Any?>()
        client.random = null
        client.extra = ""
        val map: Map<Any, Any?> = HashMap<Any, Any?>()
        val database = store.database()
        database.beginTransaction()
        return try {
          val rawQuery = database.rawQuery(
              "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
              arrayOf<String?>(),
          )
          val r =
            EventStore.readCursor(rawQuery, GlideImageCallback(store, map, client, 6)) as ModelEntry
          database.setTransactionSuccessful()
          r
        } finally {
          database.endTransaction()
        }
      }
    }
    when (kind) {
      14 -> {
        val store = h as EventStore
        // The cutoff is the current time minus the retention period. For example, with now 1000000
        // and retention 600000 it is 400000, so only events with timestamp_ms below 400000 are
        // counted and deleted.
        val cutoff = store.clock.now() - (store.config.retentionMs)
        val database = store.database()
        database.beginTransaction()
        return try {
          // Record the expired events as dropped before deleting them
          val rawQuery =
            database.rawQuery(
              "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
              arrayOf<String?>(java.lang.Long.toString(cutoff)),
            )
          // The kind 17 transform records each transport's count as MESSAGE_TOO_OLD drops. Running
          // the count and the delete in one transaction means they cover the same rows, and the
          // branch returns the number of deleted rows.
          EventStore.readCursor(rawQuery, MultiTypeDispatcher(store, kind = 17))
          val deleted = database.delete(
            "events",
            "timestamp_ms < ?",
            arrayOf<String?>(java.lang.Long.toString(cutoff)),
          )
          database.setTransactionSuccessful()
          deleted
        } finally {
          database.endTransaction()
        }
      }
    }
    when (kind) {
      15 -> {
        val store = (h as TransportHolder).store
        val database = store.database()
        database.beginTransaction()
        try {
          database
            .compileStatement("DELETE FROM log_event_dropped")
            .execute()
          // The current clock value is put straight into the SQL text. The drop table is cleared
          // in the same transaction, so both writes commit together or not at all.
          database
            .compileStatement(
              "UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.now()
            )
            .execute()
          database.setTransactionSuccessful()
        } finally {
          database.endTransaction()
        }
        return null
      }
    }
    // Any other kind selects each distinct transport context that still has at least one event.
    val holder = h as TransportContextHolder
    val database = holder.store.database()
    database.beginTransaction()
    val list = try {
      val rawQuery =
        database.rawQuery(
          "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
          arrayOf<String?>(),
        )
      @Suppress("UNCHECKED_CAST") val contexts =
        EventStore.readCursor(rawQuery, StatelessDispatcher(18)) as List<BackendEntry>
      database.setTransactionSuccessful()
      contexts
    } finally {
      database.endTransaction()
    }
    // Scheduling happens after the transaction has ended, once per context, always with 1 and
    // false.
    for (entry in list) {
      holder.scheduler.schedule(entry, 1, false)
    }
    return null
  }

  override fun scheduleUpload(values: ConfigValues): Task<ConfigValues> {
    // The incoming values are ignored; the task is built only from the target's FetchResponse.
    return CommonUtils.toTask(target as FetchResponse)
  }

  override fun onLogEvent(holder: MultiImageHolder?) {
    val request = target as FinderSearchRequest
    // Nothing happens when the search was cancelled, the holder is null or its primary list is
    // null, and only holder values 1, 5 and 9 are processed.
    if (SearchTask.isCancelled() || holder == null) {
      return
    }
    @Suppress("UNCHECKED_CAST") val primary = holder.primary as List<FinderContainer>?
    if (primary != null) {
      val value = holder.value
      if (value == 1 || value == 5 || value == 9) {
        val cache = request.cache
        for (container in primary) {
          val mContainerType = container.mContainerType
          // Where the cache is valid for a container type, the new container is merged into the
          // cached one, or skipped if none is cached. Otherwise the new container is stored with 3
          // and null.
          if (cache.merger.isCacheValid(mContainerType)) {
            val cached = cache.containers.get(mContainerType) as FinderContainer?
            val existing =
              cached
            if (existing != null) {
              cache.mergeElements(mContainerType, container, existing)
            }
          } else {
            cache.putContainer(
              mContainerType,
              container,
              3,
              null,
            )
          }
        }
        // After every container is handled, the whole cache content is passed on as a new holder
        // with value 9 and an empty string.
        request.reportError(
          MultiImageHolder(
            9,
            "",
            cache.getContainers(),
          ),
        )
      }
    }
  }

  /**
   * Kind 17 drains a cursor of count and transport-name rows into drop records and returns null.
   * Every other kind encodes a SessionEvent and returns its UTF-8 bytes.
   */
  override fun transform(o: Any): Any? {
    when (kind) {
      17 -> {
        val cursor = o as Cursor
        val store = target as EventStore
        while (cursor.moveToNext()) {
          val count = cursor.getInt(0)
          val transportName = cursor.getString(1)
          store.recordDrop(count, DropReason.MESSAGE_TOO_OLD, transportName)
        }
        return null
      }
    }
    val event = o as SessionEvent
    val holder = target as DispatchHolder
    val encoded = SessionEvents.SESSION_EVENT_ENCODER.encode(event)
    Log.d("EventGDTLogger", "Session Event: $encoded")
    return encoded.toByteArray(Encodings.UTF8)
  }

  override fun applyAsync(input: Any): ListenableFuture<*> {
    // The target's result is cast to a future, so a result of any other type fails here.
    return (target as DispatchingFunction).invoke(input) as ListenableFuture<*>
  }

  override fun invoke(listener: Any, flags: FlagSet) {
    // The target, listener and flags are passed straight through without other work.
    SimpleBasePlayer.h0(target as SimpleBasePlayer, listener as Player.Listener, flags)
  }

  /**
   * The container is ignored and the same target is returned on every call.
   */
  override fun k(container: ComponentContainer): Any {
    return target
  }

  override fun onAdClick(ad: INativeAd) {
    OpenNativeAdActivity.handleAdClick(target as OpenNativeAdActivity, ad)
  }

  override fun onInitializationFinished() {
    val component = target as MediationComponent
    Logger.info("MediationComponent", "... finish init Mediation")
    // initDone is set before the pending request runs, so that request already sees initialization
    // as finished.
    component.initDone.set(true)
    val pending = component.pendingRequest
    if (pending != null) {
      pending.run()
      // The pending request is cleared after it runs, so it does not run again on a later call.
      component.pendingRequest = null
    }
  }
}
