/*
 * Keeps the workflow registry, the trigger map and a configured engine, and runs discovery
 * workflows. The constructor registers builtin actions and a table of expression functions, adds
 * some of them only when the environment reports ssml support, and wires everything into the
 * engine. updateWorkflows feeds new definitions to the engine, merges the new triggers and then
 * prunes stale workflows. Each run method adds the cancellation signal to the inputs, runs a job
 * inside a coroutine scope, and records the container types and flattened content against the
 * query.
 */
package search.result

import app.defaults.DefaultValues
import app.expression.BuiltinComponent
import app.expression.DefaultScopeOptions
import app.expression.EntryBuffer
import app.expression.ExpressionPrinter
import app.expression.FlowRunner
import app.expression.FunctionValue
import app.expression.InputScope
import app.expression.VariableStore
import app.expression.WorkflowStore
import app.flow.internal.BuiltinAction
import app.flow.internal.LoopActionHandler
import app.flow.internal.WorkflowAction
import app.zennorex.PropertyBuffer
import app.search.expression.TaggedHolder
import app.workflow.dto.WorkflowDefinition
import search.result.PseudoRequest
import search.result.TrackingSession
import search.result.AutoSuggestRunner
import search.result.SearchWorkflowJob
import search.result.ZeroStateWorkflowJob
import io.branch.search.internal.workflow.SearchWorkflowEnvironment
import io.branch.search.internal.workflow.WorkflowLoggerConfig
import io.branch.search.internal.workflow.dictionary.ResourceStringProvider
import kotlinx.coroutines.coroutineScope
import search.suggest.SearchMode
import search.suggest.SearchRecorder
import search.suggest.RequestData
import search.update.WorkflowUpdateResult
import java.util.concurrent.locks.ReentrantLock

internal abstract class DiscoveryWorkflows(
    val logger: WorkflowLoggerConfig,
    val workflowRegistry: WorkflowStore,
    val triggers: MutableMap<SearchMode, String>,
    val recorder: SearchRecorder,
    environment: SearchWorkflowEnvironment,
    resourceProvider: ResourceStringProvider
) {
    /**
     * Assigned once in init, which sets the registry, the variable table, the tag holder, the
     * logger and the default source locations on it.
     */
    val engine: PropertyBuffer
    val lock = ReentrantLock()

    /**
     * Unregisters every non-builtin workflow that no trigger needs, directly or as a dependency,
     * and returns the names of the workflows that stay registered.
     */
    fun removeStaleWorkflows(): ArrayList<String> = ArrayList<String>().also { keptNames ->
        val relevantWorkflowNames = LinkedHashSet<String>().also { names ->
            triggers.values.forEach {
                // A trigger naming a workflow that is not registered is skipped, so it adds
                // nothing to the kept set.
                workflowRegistry.workflows[it]?.let { workflow ->
                    names.add(workflow.name)
                    // The set makes repeats harmless when several triggers share a workflow or a
                    // dependency.
                    names.addAll(workflow.dependencies)
                }
            }
        }
        // Builtin components are filtered out first, so they are never removed and never appear in
        // the returned names.
        workflowRegistry.listWorkflows()
            .filterNot { it is BuiltinComponent }
            .forEach { workflow ->
                if (workflow.name in relevantWorkflowNames) {
                    keptNames.add(workflow.name)
                } else {
                    workflowRegistry.workflows.remove(workflow.name)
                    if (logger.level.ordinal >= 4) {
                        logger.writer.debug("DiscoveryWorkflows unregistered workflow component: ${workflow.name}")
                    }
                }
            }
    }

    /**
     * Synchronized on this instance, so two updates never interleave their graph build, trigger
     * merge and pruning.
     */
    @Synchronized
    fun updateWorkflows(newTriggers: Map<SearchMode, String>, newWorkflows: List<WorkflowDefinition>): WorkflowUpdateResult {
        var success = true

        try {
            // If building the graph throws, the new triggers are not merged and the result reports
            // failure.
            engine.buildDependencyGraph(newWorkflows)
            // Merges instead of replacing, so modes missing from newTriggers keep their old
            // workflow name.
            newTriggers.entries.forEach { (mode, name) -> triggers.put(mode, name) }
        } catch (ex: Exception) {
            if (logger.level.ordinal >= 1) {
                logger.writer.error("DiscoveryWorkflows error updating workflows!", ex)
            }
            success = false
        }
        // Pruning runs even after a failed update. For example, if triggers name only A, and A has
        // no dependencies, and a non-builtin B is also registered, then B is removed and [A] is
        // returned.
        val kept = removeStaleWorkflows()
        return WorkflowUpdateResult(kept, success)
    }

    init {
        workflowRegistry.register(WorkflowAction(logger, 0))
        listOf(
            BuiltinAction(0),
            BuiltinAction(1),
            BuiltinAction(2),
            BuiltinAction(3),
            LoopActionHandler(),
            BuiltinAction(4),
            BuiltinAction(5),
            BuiltinAction(6),
            BuiltinAction(7),
            BuiltinAction(8)
        ).forEach { action ->
            workflowRegistry.register(action)
        }
        workflowRegistry.register(BuiltinAction(9))
        // The table starts from the shared FunctionRegistry entries, and any name set after putAll
        // replaces a registry entry with the same key.
        val variables = VariableStore(0).apply {
            this.values.putAll(FunctionRegistry.registry)
            this.values["toLocale"] = FunctionValue(GetStringFunction(resourceProvider))
            // The seven ssml functions are added only when the environment reports ssml as
            // available; otherwise they are absent from the table.
            if (environment.ssml_isAvailable()) {
                this.values["ssmlPrepareUserQuery"] = FunctionValue(PrepareQueryFunction(environment))
                this.values["ssmlIsInitialChar"] = FunctionValue(IsInitialCharFunction(environment))
                this.values["ssmlNormalizeString"] = FunctionValue(NormalizeStringFunction(environment))
                this.values["ssmlMatchMultiPrefix"] = FunctionValue(MultiPrefixMatch(environment))
                this.values["ssmlMatchLeftAnchorSubstr"] = FunctionValue(LeftAnchorSubstrMatch(environment))
                this.values["ssmlScoreMatch"] = FunctionValue(ScoreMatch(environment))
                this.values["ssmlScoreUsageTimes"] = FunctionValue(ScoreUsageTimes(environment))
            }
            this.values["validateLinking"] = FunctionValue(ValidateLinking(environment))
            this.values["currentUserId"] = FunctionValue(CurrentUserIdFunction(environment))
            this.values["addUrlParam"] = FunctionValue(AppendUriFunction(environment))
            this.values["isConnected"] = FunctionValue(IsConnectedFunction(environment))
            this.values["isNetworkMetered"] = FunctionValue(IsNetworkMeteredSuspend(environment))
            this.values["connectedNetworkTypes"] = FunctionValue(ConnectedNetworkTypesSuspend(environment))

            this.values["rangeTo"] = FunctionValue(RangeToFunction(2))
        }
        val holder = TaggedHolder(logger, 16)
        engine = PropertyBuffer(0).apply {
            config = workflowRegistry
            properties = variables
            reservedNames = holder
            names = logger
            sourceLocations = DefaultValues
        }
    }

    /**
     * Copies the inputs and adds a signal entry; if the inputs already hold a signal key, the
     * token's signal wins because the right-hand map overrides.
     */
    suspend fun runWorkflow(query: TrackingSession, workInput: PseudoRequest, cancellationToken: CancellationToken): AutosuggestResults {
        val properties = workInput.inputs + mapOf("signal" to cancellationToken.cancellationSignal)
        // coroutineScope waits for the runner and any children it launches before the also block
        // records anything; if the job fails, the failure is rethrown and nothing is recorded.
        return coroutineScope(AutoSuggestRunner(this, properties, query)).also { results ->
            val entities = results.containers.flatMap { it.content }
            val entityContainers = results.containers.map { it.containerType }
            val containersData = mapOf("containers" to entityContainers)
            // The container types are attached to the query before either recorder is called.
            query.addGlobalData(containersData)
            // The trailing 0 marks this path; the secondary and tertiary runs pass 1 and 2 to the
            // same recorders.
            recorder.recordVirtualRequest(VirtualRequestProvider(query, entities, 0))
            recorder.recordUnifiedEntities(UnifiedEntitiesProvider(query, workInput, entities, 0))
        }
    }



    /**
     * Looks up the workflow by name and executes it in a fresh scope over a copy of the inputs,
     * with no signal added and nothing recorded.
     */
    suspend fun runNamedWorkflow(name: String, inputs: Map<String, Any?>): FlowRunner {
        return workflowRegistry.getWorkflow(name).execute(
            InputScope(
                LinkedHashMap(inputs),
                DefaultScopeOptions,
                name,
                tracker = EntryBuffer(),
                expressionPrinter = ExpressionPrinter()
            )
        )
    }

    /**
     * Follows the same steps as runWorkflow with SearchWorkflowJob, but query must really be a
     * TrackingSession, or the cast throws after the job has already run.
     */
    suspend fun runWorkflowSecondary(query: RequestData, workInput: PseudoRequest, cancellationToken: CancellationToken): SearchResults {
        val properties = workInput.inputs + mapOf("signal" to cancellationToken.cancellationSignal)
        return coroutineScope(SearchWorkflowJob(this, properties, query)).also { results ->


            val entities = results.containers.flatMap { it.content }
            val entityContainers = results.containers.map { it.containerType }
            val containersData = mapOf("containers" to entityContainers)
            (query as TrackingSession).addGlobalData(containersData)
            recorder.recordVirtualRequest(VirtualRequestProvider(query, entities, 1))
            recorder.recordUnifiedEntities(UnifiedEntitiesProvider(query, workInput, entities, 1))
        }
    }
    /**
     * Zero-state counterpart: it follows the same steps with ZeroStateWorkflowJob and has the same
     * TrackingSession cast requirement.
     */
    suspend fun runWorkflowTertiary(query: RequestData, workInput: PseudoRequest, cancellationToken: CancellationToken): ZeroStateResults {
        val properties = workInput.inputs + mapOf("signal" to cancellationToken.cancellationSignal)
        return coroutineScope(ZeroStateWorkflowJob(this, properties, query)).also { results ->

            val entities = results.containers.flatMap { it.content }
            val entityContainers = results.containers.map { it.containerType }
            val containersData = mapOf("containers" to entityContainers)
            (query as TrackingSession).addGlobalData(containersData)
            recorder.recordVirtualRequest(VirtualRequestProvider(query, entities, 2))
            recorder.recordUnifiedEntities(UnifiedEntitiesProvider(query, workInput, entities, 2))
        }
    }

}
