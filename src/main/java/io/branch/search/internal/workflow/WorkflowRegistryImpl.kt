/*
 * Builds a workflow engine on first use and exposes config, runner, tracker and lookup operations
 * over it. The request handler is lazy: building it wraps a fixed list of delegates into engine
 * components, registers them, and loads stored workflows into the handler under its lock. The
 * workflow manager is also lazy and is shared by the handler, the file loader and the accessors.
 * The tracker first prunes workflow files missing from the synced registry, then parses and hashes
 * each remaining snapshot workflow and pairs it with its trigger. findWorkflow and
 * syncWorkflowRegistry run under the same handler lock that guards the initial load.
 */
package io.branch.search.internal.workflow

import adapter.DelegateComponent
import adapter.StaticComponent
import android.net.Uri
import android.os.SystemClock
import component.LinkComponent
import component.SearchComponent
import component.ShortcutComponent
import component.StringComponent
import app.workflow.dto.WorkflowDefinition
import kotlinx.serialization.json.Json
import delegate.ContentDelegate
import delegate.DatabaseDelegate
import delegate.DebugDelegate
import delegate.LinkDelegate
import delegate.NavigationDelegate
import delegate.NetworkDelegate
import delegate.PlatformDelegate
import delegate.SearchDelegate
import delegate.ShortcutDelegate
import delegate.WorkflowDelegate
import app.workflow.trigger.Tracker
import app.workflow.trigger.WorkflowTriggerInfo
import engine.Component
import engine.ComponentRegistry
import engine.EngineDispatchers
import handler.RequestHandlerHolder
import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.BranchConfig
import io.branch.search.internal.SessionState
import io.branch.search.internal.RemoteConfigManager
import io.branch.search.internal.analytics.trackFailure
import io.branch.search.internal.cache.UserCache
import io.branch.search.internal.debug.DebugHost
import io.branch.search.internal.interfaces.LocalInterface
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.network.ConnectivityMonitor
import io.branch.search.internal.rawsqlite.RawSQLiteManager
import io.branch.search.internal.rawsqlite.SdkPreferences
import io.branch.search.internal.sqlite.BranchSQLiteManager
import io.branch.search.internal.sqlite.DatabaseExecutor
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.workflow.action.ApiCallAction
import io.branch.search.internal.workflow.action.AppShortcutProvider
import io.branch.search.internal.workflow.action.BranchAnalyticsTracker
import io.branch.search.internal.workflow.action.ConfigurationInfoProvider
import io.branch.search.internal.workflow.action.DeviceInfoProvider
import io.branch.search.internal.workflow.action.LocalDatabaseAction
import io.branch.search.internal.workflow.action.SearchWorkflowAction
import io.branch.search.internal.workflow.action.ShortcutDataPuller
import io.branch.search.internal.workflow.action.ShortcutLinkValidator
import io.branch.search.internal.workflow.action.StringProvider
import io.branch.search.internal.workflow.action.ValidatedShortcutProvider
import io.branch.search.internal.workflow.action.WorkflowRegistryHolder
import io.branch.search.internal.workflow.dictionary.ResourceStringProvider
import io.branch.search.internal.workflow.provider.FileWorkflowLoader
import search.suggest.SearchMode
import app.workflow.WorkflowTrigger
import navigation.NavigationHost
import app.workflow.WorkflowsRegistry
import model.WorkflowResult
import app.workflow.storage.WorkflowFileManager
import app.workflow.storage.WorkflowManager
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.concurrent.withLock

internal class WorkflowRegistryImpl(
    contextDelegate: AppContextHelper,
    connectivityMonitor: ConnectivityMonitor,
    branchDeviceInfo: SessionState,
    remoteConfigManager: RemoteConfigManager,
    branchConfiguration: BranchConfig,
    analytics: AnalyticsManager,
    sqLiteManager: BranchSQLiteManager,
    rawSQLiteManager: RawSQLiteManager,
    localInterface: LocalInterface,
    networkSQLiteManager: DatabaseExecutor,
    cacheSystemProvider: CacheConfigProvider
) : WorkflowRegistry, WorkflowComponents {

    /**
     * Created on first access, from getConfig, getWorkflows or the handler build. The registry
     * manager receives this instance, which ties the manager back to this registry.
     */
    private val workflowManager: WorkflowManager by lazy {
        WorkflowManager(
            WorkflowRegistryManager(contextDelegate.context, this),
            LoggerConfig(), SdkPreferences.sdkVersionChanged(contextDelegate.context)
        )
    }

    /**
     * The build order matters: delegates, then components, registry, handler, workflow load, and
     * only then the registry holder. Any caller that reaches this property pays the whole cost
     * once.
     */
    private val requestHandler: RequestHandlerHolder by lazy {
        val stopwatch = BranchLogger.shared.startTimer(LogCategory.InternalDebug)
        val context = contextDelegate.context
        val adCache = WorkflowLoggerConfig()
        // Starts with no registry; it is filled in at the end of this block, so during the
        // workflow load it still holds null.
        val registryHolder = WorkflowRegistryHolder(null, cacheSystemProvider.cacheConfig)
        val cache = UserCache.initAndGet(context)
        val clearLink = ShortcutLinkValidator(context, cache, branchConfiguration.intentHandler, adCache)

        // Supplies URI encoding and uptime to workflows through the platform delegate interface.
        val timeProvider = object : PlatformDelegate {
            override fun encodeUri(value: String): String = Uri.encode(value)
            override fun getSystemUptimeMillis(): Long = SystemClock.uptimeMillis()
        }
        // The when below takes the first matching branch. A delegate implementing several of these
        // interfaces is therefore wrapped only by the earliest matching case, so moving branches
        // can change its wrapping.
        val delegates = listOf<WorkflowDelegate>(
            BranchAnalyticsTracker(analytics),
            LocalDatabaseAction(rawSQLiteManager, analytics),
            ApiCallAction(connectivityMonitor, analytics) {
                // Building the network client is deferred to this lambda, which receives the
                // object that builds the client.
                it.getOkHttpClient(remoteConfigManager, analytics, connectivityMonitor, networkSQLiteManager)
            },
            DeviceInfoProvider(branchDeviceInfo),
            ConfigurationInfoProvider(AppContextHelper(context), branchConfiguration),
            AppShortcutProvider(context, analytics, sqLiteManager),
            DebugHost.INSTANCE,
            StringProvider(rawSQLiteManager, analytics),
            timeProvider,
            SearchWorkflowAction(context, branchConfiguration, analytics),
            ValidatedShortcutProvider(sqLiteManager) { clearLink.validateLink(it, null) },
            ShortcutDataPuller(context),
            NavigationHost,
            registryHolder,
            clearLink
        )
        val searchConfig = ActionLauncher(
            context, branchConfiguration.intentHandler,
            connectivityMonitor = connectivityMonitor
        )
        val dictionary = ResourceStringProvider(context)
        val interfaceBridge = InterfaceBridge(analytics, localInterface, EngineDispatchers.default)
        val loaderFactory = FileWorkflowLoader.FileWorkflowLoaderFactory(context, workflowManager, adCache)

        val componentRegistry = ComponentRegistry()
        val components = mutableListOf<Component>()
        // Components are collected in delegate order. A delegate matching no branch throws here
        // and aborts the whole handler build.
        for (delegate in delegates) {
            // Each delegate is wrapped into the component type the engine expects for it
            val component = when (delegate) {
                is BranchAnalyticsTracker -> DelegateComponent(delegate, 1)
                is DebugDelegate -> DelegateComponent(delegate, 3)
                is DatabaseDelegate -> DelegateComponent(delegate, 4)
                is NetworkDelegate -> DelegateComponent(delegate, 6)
                is AppShortcutProvider -> ShortcutComponent(delegate)
                is ConfigurationInfoProvider -> DelegateComponent(delegate, 2)
                is DeviceInfoProvider -> DelegateComponent(delegate, 5)
                is PlatformDelegate -> DelegateComponent(delegate, 8)
                is SearchDelegate -> SearchComponent(delegate)
                is ShortcutDelegate -> DelegateComponent(delegate, 9)
                is LinkDelegate -> LinkComponent(delegate)
                is StringProvider -> StringComponent(delegate)
                is NavigationDelegate -> DelegateComponent(delegate, 10)
                is WorkflowRegistryHolder -> DelegateComponent(delegate, 7)
                is ContentDelegate -> DelegateComponent(delegate, 11)
                else -> throw NoWhenBranchMatchedException()
            }
            components.add(component)
        }
        // Registration happens only after every delegate has been wrapped, so a wrapping failure
        // registers nothing.
        for (component in components) {
            componentRegistry.register(component)
        }
        // This extra static component is registered after all the delegate components.
        componentRegistry.register(StaticComponent(9))

        val handler = RequestHandlerHolder(
            componentRegistry, adCache, mutableMapOf(), interfaceBridge, searchConfig, dictionary, workflowManager
        )
        // Drops any triggers present before loading, so the handler holds only what the loader
        // supplies.
        handler.triggers.clear()
        // The factory may return no loader, in which case the handler keeps no loaded workflows.
        val loader = loaderFactory.create(componentRegistry)
        if (loader != null) {
            handler.lock.withLock {
                // The load returns a pair whose first element is the trigger map and whose second
                // is the workflow list. Both are applied under the handler lock.
                val loaded = loader.load()
                handler.updateWorkflowRegistry(loaded.first, loaded.second)
            }
        }
        // Records the elapsed time since the timer started, covering the whole build.
        stopwatch.lap("Finish load workflows")
        registryHolder.workflowRegistry = componentRegistry
        handler
    }

    /**
     * Constructing the runner reads requestHandler, so getRunner also forces the full handler
     * build.
     */
    private val workflowRunner: WorkflowExecutor by lazy {
        WorkflowRunner(requestHandler)
    }

    override fun getConfig(): WorkflowsRegistry =
        workflowManager

    override fun getRunner(): WorkflowExecutor =
        workflowRunner

    /**
     * Reads from the manager alone and does not build the request handler.
     */
    override fun getWorkflows(): List<String> = workflowManager.readWorkflows()

    override fun getTracker(): Tracker =
        run {
            val onFailure: (String, Throwable) -> Unit = ::trackFailure
            // Going through the handler forces its build, including the initial workflow load,
            // before any pruning.
            val workflowManager = requestHandler.workflowManager
            val fileManager = workflowManager.fileManager
            // Remove stored internal workflows that are no longer part of the synced registry
            workflowManager.lock.withLock {
                val registered = workflowManager.context.syncRegistry()
                for (file in fileManager.listFiles()) {
                    // A file is deleted only if it passes isWorkflowFile and its base name is not
                    // registered. For example, "abc.txt" stays when the registry contains "abc"
                    // and is deleted otherwise.
                    if (workflowManager.isWorkflowFile(file.name) && !registered.contains(file.nameWithoutExtension)) {
                        fileManager.deleteFile(file.name)
                        val logger = workflowManager.logger
                        // Debug output is written only when the logger level ordinal is 4 or
                        // higher.
                        if (logger.level.ordinal >= 4) {
                            logger.writer.debug("Sync internal workflows deleting " + file.name)
                        }
                    }
                }
            }

            // Taken after pruning, so deleted workflows do not appear in the snapshot.
            val snapshot = workflowManager.createSnapshot()
            val configuredWorkflows = mutableListOf<WorkflowTriggerInfo>()

            for (workflowId in snapshot.workflows) {
                var workflowTriggerInfo: WorkflowTriggerInfo? = null
                // Looks for "<id>.txt" in the snapshot directory. A missing file yields null and
                // the id is skipped without any report.
                val workflow = snapshot.fileManager.directory.resolve("$workflowId.txt")
                    .takeIf { it.exists() }
                    ?.let { WorkflowFileManager.readText(it, 8192) }
                if (workflow != null) {
                    // Unparsable text becomes null and is reported through onFailure below instead
                    // of throwing.
                    val workflowDefinition: WorkflowDefinition? = try {
                        Json.decodeFromString(WorkflowDefinition.serializer(), workflow)
                    } catch (e: Exception) {
                        null
                    }
                    if (workflowDefinition != null) {
                        // Uses the first trigger key mapped to this id, or null if none is mapped.
                        // When several keys map to it, map iteration order decides which one is
                        // used.
                        val trigger = snapshot.triggers.entries.firstOrNull { it.value == workflowId }?.key
                        val sha256Hex = try {
                            // The hash is taken over the UTF-8 bytes of the exact file text, so
                            // any textual change alters it.
                            val md = MessageDigest.getInstance("SHA256")
                            md.update(workflow.toByteArray(Charsets.UTF_8))
                            val digest = md.digest()
                            val result = StringBuilder()
                            for (b in digest) {
                                // Adding 256 forces three hex digits, and dropping the first keeps
                                // two zero-padded digits. For example, byte -1 gives 255 + 256 =
                                // 511, which is "1ff", so "ff"; byte 5 gives 261, which is "105",
                                // so "05".
                                result.append(((b.toInt() and 0xff) + 256).toString(16).substring(1))
                            }
                            result.toString()
                        } catch (e: NoSuchAlgorithmException) {
                            // If the digest algorithm is unavailable, the failure is reported and
                            // the info is still created, with its hash left empty.
                            onFailure(".sha256Hex", e)
                            ""
                        }
                        workflowTriggerInfo = WorkflowTriggerInfo(trigger, workflowId, sha256Hex)
                    } else {
                        onFailure(
                            "DiscoveryWorkflowsImpl.addWorkflowInfo",
                            RuntimeException("$workflowId workflowDefinition deserialization failed")
                        )
                    }
                }

                workflowTriggerInfo?.let { configuredWorkflows.add(it) }
            }
            // This return leaves getTracker itself, not only the run block.
            return Tracker(configuredWorkflows)
        }

    override fun findWorkflow(workflows: Map<String, WorkflowTrigger>): WorkflowResult =
        requestHandler.lock.withLock {
            // Definitions keep the map's iteration order. Any entry that fails to parse is logged
            // and left out rather than aborting the call.
            val orderedWorkflows = buildList<WorkflowDefinition> {
                for ((id, wfData) in workflows) {
                    val workflowDefinition: WorkflowDefinition? = try {
                        Json.decodeFromString(WorkflowDefinition.serializer(), wfData.workflow)
                    } catch (e: Exception) {
                        null
                    }
                    if (workflowDefinition != null) {
                        add(workflowDefinition)
                        continue
                    }
                    val logger = requestHandler.logger
                    // The error is written only when the logger level ordinal is at least 1.
                    if (logger.level.ordinal >= 1) {
                        logger.writer.error("RequestHandlerHolder.updateWorkflowRegistry: $id workflowDefinition deserialization failed")
                    }
                }
            }

            val triggers = mutableListOf<Pair<SearchMode, String>>()
            for ((id, wfData) in workflows) {
                val trigger = wfData.trigger
                // Entries with no trigger, or with a name that is not a SearchMode constant, are
                // dropped. Their workflows can still appear in the parsed list above.
                val safeMode: Pair<SearchMode, String>? = if (trigger == null) {
                    null
                } else {
                    runCatching { Pair(SearchMode.valueOf(trigger), id) }.getOrNull()
                }

                safeMode?.let { triggers.add(it) }
            }
            // toMap keeps the last pair for a repeated mode. If ids "a" and then "b" both use the
            // same mode, only "b" stays bound to it.
            requestHandler.updateWorkflowRegistry(triggers.toMap(), orderedWorkflows)
        }

    /**
     * Runs under the handler lock, so a sync cannot overlap a findWorkflow update or the initial
     * load.
     */
    override fun syncWorkflowRegistry(): List<String> = requestHandler.lock.withLock {
        requestHandler.syncWorkflows()
    }
}
