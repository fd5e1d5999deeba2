/*
 * Holds the finder's process-wide state. init keeps the application context, opens a
 * preference-backed data store in device-protected storage, picks an executor provider and
 * registers the configured components into components, allComponents and adComponents. The
 * companion's volatile initialized flag gates reset, release, addComponent and finderHolder, and
 * checkInitialized throws until init has finished. After init, addComponent admits one session per
 * tag, while notifyEnter, reset and release pass a lifecycle call to every registered session.
 * getContext falls back to AppContext.instance when no context has been kept, provided an
 * ICommonService is registered.
 */
package app.finder5

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.callback2.IndexListener
import app.config.DelegatingAdapter
import app.config2.CommonUtils
import app.finder.startup.AppContext
import app.dorrinia.DorriNiaAppManager
import app.search.base.ExecutorProvider
import app.search.base.SearchSession
import app.search.config.SearchRemoteConfig
import app.search6.SearchSourceManager
import com.mi.appfinder.common.bean.AdRequestBean
import com.mi.appfinder.common.bean.Auth
import app.dispatch5.PendingActions
import io.sentry.MixedUiHelper
import logging.Logger
import network.RetrofitHelper
import report.AppReportHelper
import service.ICommonService
import app.registry.ServiceRegistry

class AppFinder {
    var appContext: Context? = null
    var primaryComponent: SearchSourceManager? = null
    var dataComponent: DorriNiaAppManager? = null
    /**
     * init and addComponent add to these three lists without assigning them, so they must be set
     * before either runs; reading an unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var components: ArrayList<SearchSession>
    lateinit var allComponents: ArrayList<Any>
    lateinit var adComponents: ArrayList<IndexListener>
    @JvmField var dataStore: DelegatingAdapter? = null
    /**
     * Set by init to config.adConfig, or to a new ExecutorManager when that is null. It is then
     * passed to every component's initialize.
     */
    @JvmField var executorProvider: ExecutorProvider? = null
    /**
     * Built near the end of init, after the primary, session and data components are known, so the
     * PendingActions it wraps sees all of them.
     */
    @JvmField var hub: MixedUiHelper? = null
    /** The application context that init keeps. */
    @get:JvmName("requireContext")
    val context: Context
        get() = appContext!!

    companion object {
        @JvmField
        @Volatile
        var initialized: Boolean = false

        val mainHandler = Handler(Looper.getMainLooper())

        /** The shared finder once it is initialized, else null. */
        val finderHolder: AppFinder?
            get() = if (initialized) FinderHolder.instance else null
        /** The user left the finder: each component stops its work; notifyEnter activates them again. */
        @JvmStatic
        fun reset() {
            // Before init this does nothing. The sessions stay in the list, so notifyEnter can
            // reach them again.
            if (initialized) FinderHolder.instance.components.forEach { it.stop() }
        }

        @JvmStatic
        fun checkInitialized() {
            if (!initialized) {
                throw RuntimeException("AppFinder is not mInitialized. please init first!")
            }
        }
    }

    fun addComponent(component: SearchSession, auth: Auth?) {
        // A call made before init, or with a null auth, is dropped without any log. A session
        // whose tag matches one already registered is neither initialized nor added.
        if (!initialized || auth == null) return
        for (e in components) {
            if (e.tag == component.tag) {
                Logger.i("AppFinder:AppFinder", "${component.javaClass.simpleName} component already existed.")
                return
            }
        }
        // Sessions added here get the kept application context and true as the third argument,
        // while init forwards the caller's context and config.initialized.
        component.initialize(appContext, auth, true, executorProvider)
        components.add(component)
        Logger.i("AppFinder:AppFinder", "${component.javaClass.simpleName} component added.")
    }

    /** The user entered the finder again: each component gets activate(). */
    fun notifyEnter() {
        components.forEach { it.activate() }
    }

    /** The configuration changed (e.g. dark mode): each component drops its cached results. */
    fun release() {
        if (initialized) components.forEach { it.clearCache() }
    }

    /** The component the search screen sets up consent for: the mediation one, if any. */
    fun currentComponent(): SearchSession? = getMediationComponent()

    /** The same component, as the CMP hand-off of DelegateActivity asks for it. */
    fun getSession(): SearchSession? = getMediationComponent()

    /**
     * Scans in insertion order and returns the first session tagged "Mediation", or null when
     * there is none.
     */
    fun getMediationComponent(): SearchSession? {
        for (e in components) {
            if (e.tag == "Mediation") {
                return e
            }
        }
        return null
    }

    /**
     * After the first fallback, the cached AppContext.instance is returned directly. Without a
     * registered ICommonService, the call throws before any context is cached.
     */
    fun getContext(): Context = appContext ?: run {
        if (ServiceRegistry.services[ICommonService::class.java] == null) {
            throw IllegalStateException("AppFinder: ICommonService is null...")
        }
        val context = AppContext.instance
        appContext = context
        context
    }

    @Synchronized
    fun init(context: Context?, config: FinderConfiguration) {
        if (initialized) {
            throw RuntimeException("AppFinder is already init.")
        }
        if (context == null) {
            throw RuntimeException("AppFinder is init error. context is null")
        }

        RetrofitHelper.cache = SearchRemoteConfig(19)
        val currentTimeMillis = System.currentTimeMillis()
        Logger.print("AppFinder:AppFinder", "init start")
        // The application context, not the passed one, is kept, so the singleton holds no
        // Activity.
        val appContext = context.applicationContext.also { this.appContext = it }
        dataStore = DelegatingAdapter(null as Any?).also {
            // Device-protected storage stays readable before the user unlocks the device.
            it.delegate = appContext.createDeviceProtectedStorageContext().getSharedPreferences("appfinder_sdk", Context.MODE_PRIVATE)
            Log.d("DataStore", "DataStore init")
        }
        executorProvider = config.adConfig ?: ExecutorManager()
        CommonUtils.initGaid(null)
        // The settings manager becomes primaryComponent, runs init() and is the first entry in
        // allComponents.
        config.settings?.also {
            primaryComponent = it
            it.init()
            allComponents.add(it)
        }
        // A null or empty map is skipped. Null keys are skipped, and every non-null session is
        // initialized with the caller's context before being added.
        config.componentAuths?.takeIf { it.size > 0 }?.also { map ->
            for ((component, auth) in map) {
                component?.apply {
                    initialize(context, auth, config.initialized, executorProvider)
                    components.add(this)
                }
            }
            allComponents.addAll(components)
        }
        config.resultProcessor?.also {
            dataComponent = it
            // The executor provider is always non-null here, so the processor gets that provider's
            // backgroundExecutor.
            it.initialize(appContext, executorProvider?.backgroundExecutor)
            allComponents.add(it)
        }
        AdRequestBean()
        hub = MixedUiHelper(PendingActions(primaryComponent, components, dataComponent))
        initialized = true
        // The process name is looked up once and then cached
        Logger.print("AppFinder:AppFinder", "init end, process: ${AppReportHelper.getProcessName()}, cost time: ${System.currentTimeMillis() - currentTimeMillis}")
        // adComponents is filled once, from allComponents. Sessions added later through
        // addComponent join neither allComponents nor adComponents.
        for (component in allComponents) {
            if (component is IndexListener) {
                adComponents.add(component)
            }
        }
    }
}
