/*
 * Builds the active workflow set from workflow files stored on the device, then fills in asset
 * defaults for search modes it does not cover. load snapshots the stored workflows and decodes the
 * file for each id. It drops workflows that reference identifiers which are neither registered
 * executor names nor loaded workflow ids, then maps stored trigger names to search modes. Modes
 * left without a workflow go through AssetWorkflowLoader's factory, and the two results are
 * merged.
 */
package io.branch.search.internal.workflow.provider

import app.search.ImageUtils
import android.content.Context
import app.workflow.dto.WorkflowDefinition
import app.expression.ExpressionEngine
import app.expression.ExpressionLogger
import app.expression.ModuleRegistry
import kotlinx.serialization.json.Json
import loader.WorkflowLoader
import loader.WorkflowLoaderFactory
import app.workflow.WorkflowsRegistry
import app.workflow.storage.WorkflowFileManager
import app.workflow.storage.WorkflowManager
import search.suggest.SearchMode

internal class FileWorkflowLoader(
    private val context: Context,
    private val workflowManager: WorkflowsRegistry,
    private val logger: ExpressionLogger,
    private val register: ModuleRegistry
) : WorkflowLoader {
    override fun load(): Pair<Map<SearchMode, String>, List<WorkflowDefinition>> {
        // Throws ClassCastException unless the WorkflowsRegistry is a WorkflowManager.
        val datasetSnapshot = (workflowManager as WorkflowManager).createSnapshot()

        // These are the executor names of registered expression engines; identifiers that match
        // them count as built-ins, not as workflow dependencies.
        val modulesNames = register.listModules().filterIsInstance<ExpressionEngine>().map {
            it.executor.name
        }.toSet()

        val dependencies: MutableMap<String, List<String>> = mutableMapOf()
        val workflowDefinitions = mutableMapOf<String, WorkflowDefinition>()

        datasetSnapshot.workflows.forEach { id ->
            val filename = "$id.txt"
            val workflowFile = datasetSnapshot.fileManager.directory.resolve(filename)
            // A missing file is skipped without logging, while a file that fails to decode is
            // logged below.
            val raw = if (!workflowFile.exists()) null else WorkflowFileManager.readText(workflowFile, 8192)
            if (raw != null) {
                val workflowDefinition = try {
                    Json.decodeFromString(WorkflowDefinition.serializer(), raw)
                } catch (e: Exception) {
                    null
                }
                if (workflowDefinition != null) {
                    // The dependencies are the string identifiers in the definition minus executor
                    // names, and each of them must be the id of another decoded workflow.
                    dependencies[id] = ImageUtils.collectIdentifiers(workflowDefinition).filterIsInstance<String>().filter {
                        !modulesNames.contains(it)
                    }
                    workflowDefinitions[id] = workflowDefinition
                } else {
                    logger.error("FileWorkflowLoader.load: $id workflowDefinition deserialization failed")
                }
            }
        }

        // remove workflows that are missing some dependency
        val validWorkflows = workflowDefinitions.filterKeys { id ->
            val dependency = dependencies[id]
            // A workflow is kept when it has no recorded dependency list or when each dependency
            // is a decoded id; for example, one that references "a" survives only if a.txt
            // decoded.
            dependency == null || dependency.all { name ->
                workflowDefinitions.containsKey(name)
            }
        }

        // A trigger key that is not a SearchMode name makes valueOf throw, and runCatching turns
        // that into null so the entry is dropped. Triggers that point at removed workflows are
        // dropped the same way.
        val connections: Map<SearchMode, String> = datasetSnapshot.triggers.mapNotNull {
            runCatching {
                if (validWorkflows.containsKey(it.value)) {
                    SearchMode.valueOf(it.key) to it.value
                } else {
                    null
                }
            }.getOrNull()
        }.toMap()

        val missingWorkflows = loadMissingWorkflows(connections, register)

        // The asset map only has keys for modes absent from connections, so adding it never
        // replaces a stored trigger.
        return Pair(connections + missingWorkflows.first, missingWorkflows.second + validWorkflows.values)
    }

    /**
     * Loads the workflows of the search modes that have no trigger yet from the assets.
     */
    fun loadMissingWorkflows(
        triggerToWorkflow: Map<SearchMode, String>,
        register: ModuleRegistry
    ): Pair<Map<SearchMode, String>, List<WorkflowDefinition>> {
        // Modes are taken in PRIORITY_ORDER. If every mode already has a workflow, asset loading
        // is skipped and empty results are returned.
        val missingTriggers = SearchMode.PRIORITY_ORDER.filter { !triggerToWorkflow.containsKey(it) }

        return if (missingTriggers.isNotEmpty()) {
            AssetWorkflowLoader
                .TriggerLoaderFactory(context, logger, missingTriggers)
                .create(register)
                .load()
        } else Pair(mapOf(), listOf())
    }

    internal class FileWorkflowLoaderFactory(
        private val context: Context,
        private val workflowManager: WorkflowsRegistry,
        private val logger: ExpressionLogger
    ) : WorkflowLoaderFactory {
        override fun create(register: ModuleRegistry): WorkflowLoader {
            return FileWorkflowLoader(context, workflowManager, logger, register)
        }
    }
}
