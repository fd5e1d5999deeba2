/*
 * Runs a DAG of workflow nodes concurrently and uses a channel of events to track their progress.
 * startRootNodes launches every parent-less node. Each launched runNode reports Progress, then
 * Skipped, Completed or Error on the channel. Whatever reads the channel must pass each event to
 * handleEvent, which updates the shared maps and starts children whose parents are all done. The
 * channel is closed once every node has finished, or on the first error. runOutputs then evaluates
 * the graph outputs against the final state.
 */
package app.expression

import app.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class WorkflowRunner(
    private val events: Channel<DagEvents>,
    private val scope: CoroutineScope,
    private val graph: WorkflowProps,
    private val spec: WorkflowContext,
    private val logger: ExpressionLogger,
    private val clock: Clock,
) {
    /**
     * Node id to its non-null result. Each node sees it as "jobs" through a copy taken in
     * buildState.
     */
    private val outputs = linkedMapOf<String, Any>()
    private val runInfos = linkedMapOf<String, RunInfo>()
    /**
     * Ids between their Progress event and their Completed or Skipped event. An Error event leaves
     * its id here.
     */
    private val running = linkedSetOf<String>()
    /**
     * Every job launched by startNode, kept so that an Error event can cancel all those still
     * running.
     */
    private val jobHandles = mutableListOf<Job>()
    private val skipped = linkedMapOf<String, Boolean>()
    private val completed = linkedSetOf<String>()

    /**
     * Runs in its own coroutine and reports only through events, never by return value. An
     * allowFailure node that fails still sends Completed, so its children can start.
     */
    internal suspend fun runNode(node: DagNode, resolver: VariableResolver) {
        val runId = node.id
        val startTime = clock.nanoTime().timeSec()
        try {
            events.send(Progress(runId))
            // checkCondition returns true when the node should be skipped.
            if (checkCondition(node, resolver)) {
                events.send(
                    Skipped(
                        runId,
                        RunInfo(startTime, clock.nanoTime().timeSec(), RunStatus.Skipped, "null")
                    )
                )
                return
            }
            val scope = WorkflowScope(
                scope = resolver,
                inputs = node.inputs,
                name = spec.scriptName,
                workflowRegistry = graph.registry,
                logger = logger,
                tracker = spec.entryBuffer.newBuffer(),
                expressionPrinter = spec.expressionPrinter,
            )
            // execute returns two deferred values: sink, which holds the raw result, and runInfo,
            // which holds timing and status.
            val codeRunner = node.workflow.execute(scope)
            val result = codeRunner.sink.await()
            val output = node.output
            // The output expression sees the raw result as "result" on top of the node state
            val runValue = if (output != null) {
                spec.entryBuffer.scoped("output", output).evaluate(
                    ExpressionContext(logger, spec.expressionPrinter),
                    NestedScope(SimpleScope(mapOf("result" to result)), resolver)
                )
            } else {
                result
            }
            logger.debug("$runId produced: $runValue")
            val codeRunInfo = codeRunner.runInfo.await() as RunInfo
            // The inspection expression sees the final value, after the output mapping, as
            // "result".
            val runInfo = codeRunInfo.copy(inspection = await(node, resolver, runValue))
            events.send(Completed(runId, runValue, runInfo))
        } catch (e: ExpressionException) {
            logger.error("error: $runId", e)
            val runInfo = e.details.copy(inspection = await(node, resolver, outputs))
            // When allowFailure holds, the failure becomes a Completed event with no result, while
            // runInfo keeps the error details.
            if (node.allowFailure.evaluateBoolean(ExpressionContext(logger, spec.expressionPrinter), resolver)) {
                events.send(Completed(runId, null, runInfo))
                return
            }
            events.send(Error(runId, e, runInfo))
        } catch (e: Throwable) {
            logger.error("error: $runId", e)
            val runInfo = RunInfo(
                startTimeInSec = startTime,
                endTimeInSec = clock.nanoTime().timeSec(),
                status = RunStatus.Error,
                outputType = "null",
                inspection = await(node, resolver, outputs),
                exception = e,
            )
            if (node.allowFailure.evaluateBoolean(ExpressionContext(logger, spec.expressionPrinter), resolver)) {
                events.send(Completed(runId, null, runInfo))
                return
            }
            events.send(Error(runId, e, runInfo))
        }
    }

    /**
     * Evaluates the node's optional inspection with value bound as "result". A failure in the
     * inspection is logged and yields null, so it never hides the node's own outcome.
     */
    private suspend fun await(
        node: DagNode,
        resolver: VariableResolver,
        value: Any?,
    ): Any? = runCatching {
        node.inspection?.evaluate(
            ExpressionContext(logger, spec.expressionPrinter),
            NestedScope(SimpleScope(mapOf("result" to value)), resolver)
        )
    }.onFailure {
        logger.error("node[${node.id}]: runInfo inspection failed on evaluation", it)
    }.getOrNull()

    /**
     * Returns true only when an `if` expression exists and its value is not truthy. A node without
     * `if` always runs.
     */
    private suspend fun checkCondition(node: DagNode, state: VariableResolver): Boolean {
        val condition = node.`if` ?: return false
        val conditionValue = condition.evaluate(
            ExpressionContext(logger, spec.expressionPrinter),
            state
        )
        return !isTruthy(conditionValue)
    }

    /**
     * A child starts once every parent that resolves in the graph is completed or skipped. Parent
     * ids that do not resolve count as done. A child whose parents list is null is never started
     * here. Example: child C has parents A and B. A completes first, so C is not ready. When B
     * completes, C starts.
     */
    private suspend fun startReadyDependents(currentRunId: String) {
        val node = graph.getDag(currentRunId) ?: return
        node.children.mapNotNull { graph.getDag(it) }.forEach { dep ->
            if (dep.parents?.all { parent ->
                    val parentNode = graph.getDag(parent) ?: return@all true
                    parentNode.id in completed || skipped[parentNode.id] == true
                } == true
            ) {
                logger.info("isReady: ${dep.id}")
                startNode(dep.id)
            } else {
                logger.info("isNotReady: ${dep.id}")
            }
        }
    }

    /**
     * Builds a snapshot for one node. The maps and sets are copied at this moment, so later events
     * do not change what a running node sees. The preludes are given twice: under "prelude", and
     * as their own fallback scope.
     */
    private suspend fun buildState(): VariableResolver = graph.preludes.let {
        NestedScope(
            SimpleScope(
                mapOf(
                    "prelude" to it,
                    "workflowInputs" to spec.evaluateScript(),
                    "jobs" to HashMap(outputs),
                    "skipped" to HashMap(skipped),
                    "completed" to HashSet(completed),
                    "runInfo" to runInfos.map { (key, runInfo) ->
                        key to buildMap<String, Any?> {
                            put("startTimeInSec", runInfo.startTimeInSec)
                            put("endTimeInSec", runInfo.endTimeInSec)
                            put("status", runInfo.status.label)
                            put("outputType", runInfo.outputType)
                            runInfo.details?.let { put("details", it) }
                            runInfo.inspection?.let { put("inspection", it) }
                            // Include exception if present
                            runInfo.exception?.let { ex ->
                                val name = ex::class.simpleName
                                val msg = ex.message
                                // The exception entry is added only when both the class name and
                                // the message exist.
                                if (name != null && msg != null) {
                                    put("exception", mapOf("name" to name, "message" to msg))
                                }
                            }
                        }
                    }.toMap()
                )
            ),
            SimpleScope(it as Map<String, Any?>)
        )
    }

    /**
     * Counts only completed and skipped nodes. Example: 3 nodes, 2 completed and 1 skipped, closes
     * the channel. A node that errored never counts here.
     */
    private fun closeIfFinished() {
        if (skipped.size + completed.size == graph.dags.size) {
            events.close()
        }
    }

    private suspend fun startNode(runId: String) {
        val node = graph.getDag(runId) ?: return
        val state = buildState()
        // State is built before launch, so the node gets the state as it was when it became ready.
        jobHandles.add(scope.launch {
            runNode(node, state)
        })
    }

    suspend fun runOutputs(): Any? {
        val jobScope = buildState()
        return graph.outputs?.evaluate(
            ExpressionContext(logger, spec.expressionPrinter),
            jobScope
        )
    }

    suspend fun handleEvent(item: DagEvents) {
        // Returns nothing and updates state in place. An Error event rethrows its cause after
        // closing the channel.
        when (item) {
            is Progress -> running.add(item.id)
            is Completed -> {
                completed += item.id
                running -= item.id
                // Completed events with a null result, such as from allowFailure, add no entry to
                // "jobs".
                item.results?.let { outputs += item.id to it }
                item.runInfo?.let { runInfos += item.id to it }
                startReadyDependents(item.id)
                closeIfFinished()
            }

            is Skipped -> {
                running -= item.id
                skipped += item.id to true
                item.runInfo?.let { runInfos += item.id to it }
                startReadyDependents(item.id)
                closeIfFinished()
            }

            is Error -> {
                item.runInfo?.let { runInfos += item.id to it }
                jobHandles.forEach { job ->
                    if (!job.isCompleted) job.cancel()
                }
                // Nodes that were running keep their recorded start time if one exists; otherwise
                // start and end are both the current time.
                for (id in running) {
                    if (id == item.id) continue
                    val data = runInfos[id] ?: clock.nanoTime().timeSec().let { timeNow ->
                        RunInfo(timeNow, timeNow, RunStatus.CancelledBySiblingsErrors, "null")
                    }
                    runInfos[id] = data.copy(
                        endTimeInSec = clock.nanoTime().timeSec(),
                        status = RunStatus.CancelledBySiblingsErrors,
                        outputType = "null",
                    )
                }
                // Nodes that never started get a zero-length run marked as cancelled.
                for (node in graph.dags.values) {
                    val id = node.id
                    if (id == item.id || id in completed || id in skipped || id in running) continue
                    val timeNow = clock.nanoTime().timeSec()
                    runInfos[id] = RunInfo(
                        startTimeInSec = timeNow,
                        endTimeInSec = timeNow,
                        status = RunStatus.CancelledBySiblingsErrors,
                        outputType = "null",
                    )
                }
                events.close()
                throw item.cause
            }
        }
    }

    suspend fun startRootNodes() {
        // Nodes whose parents list is null or empty are roots. With no roots, nothing could ever
        // send an event, so the channel is closed right away.
        val rootNodes = graph.dags.values.filter { it.parents.isNullOrEmpty() }
        if (rootNodes.isEmpty()) {
            events.close()
            return
        }
        rootNodes.forEach {
            startNode(it.id)
        }
    }
}

/**
 * Converts nanoseconds to seconds, for example 1_500_000_000 becomes 1.5.
 */
private fun Long.timeSec(): Double = this / 1e9
