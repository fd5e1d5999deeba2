// Stand-in for the Google Measurement SDK's runtime (the SDK's internals are not served; analytics
// services are not rebuilt): one per process, holding its log and session state. Measurement is
// off: isEnabled() is false and no flag is set, so nothing is collected or sent.
package app.flags

import android.content.Context
import com.google.android.gms.common.util.Clock
import com.google.android.gms.common.util.DefaultClock
import java.util.concurrent.Executors

class AppMeasurement(@JvmField val context: Context) {
    @JvmField val logger = SessionLogger()
    @JvmField val sessionState = SessionState(context)
    @JvmField var appId: String? = null
    @JvmField val config = Config()
    @JvmField val scheduler = Scheduler()
    @JvmField val settingsStore = SettingsStore()
    @JvmField val delegate = ServiceDelegate()
    @JvmField val timeSource: Clock = DefaultClock.getInstance()
    @JvmField var propertyHint: Any? = null

    fun isEnabled(): Boolean = false

    /** The log under the name the trigger code reads. */
    val log: SessionLogger
        get() = logger

    @JvmField val triggerChecker = TriggerChecker()
    @JvmField val triggerRegistrar = TriggerRegistrar()

    /** Says whether the app may register triggers: with measurement off it never may (0). */
    class TriggerChecker {
        fun checkThread() {}

        fun triggerEligibility(): Long = 0L
    }

    /** Registers the app's triggers; the stand-in only records that it was asked. */
    class TriggerRegistrar {
        @Volatile
        var registered = false
            private set

        fun register() {
            registered = true
        }
    }

    /** Stored measurement data; the stand-in stores none, so reset has nothing to clear. */
    fun dataManager(): DataManager = DataManager

    object DataManager {
        fun reset() {}
    }

    /** The SDK's settings: collection is disabled and no flag is on. */
    class Config {
        fun isDisabled(): Boolean = true

        fun isEnabled(appId: String?, flag: Any?): Boolean = false
    }

    /** The SDK's worker: tasks run one at a time, in order. */
    class Scheduler {
        private val worker = Executors.newSingleThreadExecutor()

        fun post(task: Runnable) = worker.execute(task)
    }

    companion object {
        private var instance: AppMeasurement? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, options: Any?, id: Long?): AppMeasurement =
            instance ?: AppMeasurement(context.applicationContext ?: context).also { instance = it }

        /** A component used before the runtime created it is a programming error. */
        @JvmStatic
        fun checkInitialized(component: Any?) {
            if (component == null) throw IllegalStateException("Component not created")
        }

        @JvmStatic
        fun ensureInitialized(component: Any?) = checkInitialized(component)

        @JvmStatic
        fun checkComponent(component: Any?) = checkInitialized(component)

        @JvmStatic
        fun checkService(component: Any?) = checkInitialized(component)

        @JvmStatic
        fun checkLogger(component: Any?) = checkInitialized(component)

        /** A service component used after it was disposed is a programming error. */
        @JvmStatic
        fun ensureActive(component: Any?) {
            checkInitialized(component)
            if (component is ServiceDelegate && component.disposed) throw IllegalStateException("Component disposed")
        }
    }
}
