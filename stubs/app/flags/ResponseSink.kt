// Stand-in for the Google Measurement SDK's upload service host (the SDK's internals are not
// served; analytics services are not rebuilt): it builds its upload components in order and counts
// each one that initializes. Nothing is stored or uploaded; pending work is only counted down.
package app.flags

import com.google.android.gms.common.util.Clock
import com.google.android.gms.common.util.DefaultClock

class ResponseSink(@JvmField val measurement: AppMeasurement) {
    @JvmField var uploadHandler: UploadHandler? = null
    lateinit var store: MeasurementStore
    lateinit var searchContext: SearchContext
    @JvmField var uploadScheduler: UploadScheduler? = null
    @JvmField var network: NetworkMonitor? = null
    @JvmField var contactSink: ContactSink? = null
    @JvmField var outlineProvider: OutlineProvider? = null
    @JvmField var configSource: Any? = null
    @JvmField var initializedCount = 0
    @JvmField val expectedCount = 5
    @JvmField var initialized = false
    @JvmField var pendingCount = 0
    private val registry = Registry()

    /** Where the upload settings come from. */
    class Registry {
        @JvmField var configSource: Any? = null
    }

    fun worker(): SessionState = measurement.sessionState

    fun registry(): Registry = registry

    fun logger(): SessionLogger = measurement.logger

    fun clock(): Clock = DefaultClock.getInstance()

    /** Runs the work queued before the components were ready: the stand-in has none to send. */
    fun processPending() {
        pendingCount = 0
    }

    companion object {
        @JvmStatic
        fun checkInitialized(component: SinkComponent?) {
            if (component == null) throw IllegalStateException("Upload Component not created")
            if (!component.initialized) throw IllegalStateException("Component not initialized")
        }
    }
}

/** One upload component of a ResponseSink; initialize() counts it on its sink. */
open class SinkComponent(@JvmField val sink: ResponseSink) {
    @JvmField var initialized = false

    fun initialize() {
        if (initialized) throw IllegalStateException("Can't initialize twice")
        initialized = true
        sink.initializedCount++
    }
}

/** The upload store; starting it up has nothing to open in the stand-in. */
class MeasurementStore(sink: ResponseSink) : SinkComponent(sink) {
    fun startUp() {
        sink.worker().checkThread()
    }
}

/** The per-app upload context: firstRunTime is 0 until the first run stores it. */
class SearchContext(sink: ResponseSink) : SinkComponent(sink) {
    @JvmField val firstRunTime = java.util.concurrent.atomic.AtomicLong(0L)
}

class UploadScheduler(sink: ResponseSink) : SinkComponent(sink)

class NetworkMonitor(sink: ResponseSink, @JvmField val mode: Int) : SinkComponent(sink)

class ContactSink(sink: ResponseSink) : SinkComponent(sink)

/** Hands uploads to the sink; the stand-in sends none. */
class UploadHandler(@JvmField val sink: ResponseSink)

/** Drains the sink's pending work when its task runs. */
class OutlineProvider(@JvmField val sink: ResponseSink)
