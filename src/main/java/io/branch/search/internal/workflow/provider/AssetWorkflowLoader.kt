/*
 * Reads bundled workflow definitions from the defaultWorkflows asset folder for a given list of
 * search modes. For each mode it decodes every JSON file whose name contains that mode, and
 * records the definition named after the mode. The nested factory ignores the module registry it
 * receives and builds a loader for its fixed mode list. Callers can use it to fetch asset defaults
 * only for the modes they still lack.
 */
package io.branch.search.internal.workflow.provider

import android.content.Context
import app.workflow.dto.WorkflowDefinition
import app.expression.ExpressionLogger
import app.expression.ModuleRegistry
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import loader.WorkflowLoader
import loader.WorkflowLoaderFactory
import search.suggest.SearchMode

/**
 * Loads default rules from the asset and provides a mapping of
 * (SearchMode -> WorkflowDefinition's Names)
 */
internal class AssetWorkflowLoader(
    private val context: Context,
    private val logger: ExpressionLogger,
    private val triggers: List<SearchMode>
) : WorkflowLoader {
    override fun load(): Pair<Map<SearchMode, String>, List<WorkflowDefinition>> {
        val paths = mutableMapOf<SearchMode, String>()
        val workflowDefinitions = mutableListOf<WorkflowDefinition>()
        // The folder is listed once. If the list is null, every trigger is skipped and both
        // results stay empty.
        val files = context.assets.list("defaultWorkflows")

        for (trigger in triggers) {
            if (files != null) {
                // The match is a case-sensitive substring test on the enum name, so a file whose
                // name contains several modes' names is decoded once for each of those modes.
                files
                    .filter { it.contains(trigger.name) }
                    .mapNotNull { path ->
                        context.assets.open("defaultWorkflows/$path").use { inputStream ->
                            try {
                                // A decoding failure becomes null, is logged just below, and is
                                // then dropped by mapNotNull, so one bad file does not stop the
                                // rest.
                                Json.decodeFromStream(WorkflowDefinition.serializer(), inputStream)
                            } catch (e: Exception) {
                                null
                            }.also {
                                if (it == null) {
                                    logger.error("AssetWorkflowLoader.load: WorkflowDefinition deserialization failed")
                                }
                            }
                        }
                    }
                    .forEach {
                        // A definition becomes the mode's entry only if its name equals the mode
                        // name, ignoring case; if several do, the last one seen wins. Every
                        // decoded definition is still added to the list, linked or not.
                        if (trigger.name.equals(it.name, ignoreCase = true)) {
                            paths[trigger] = it.name
                        }
                        workflowDefinitions.add(it)
                    }
            }
        }

        return Pair(paths, workflowDefinitions)
    }

    internal class TriggerLoaderFactory(
        private val context: Context,
        private val logger: ExpressionLogger,
        private val triggers: List<SearchMode>
    ) : WorkflowLoaderFactory {
        override fun create(register: ModuleRegistry): WorkflowLoader {
            return AssetWorkflowLoader(context, logger, triggers)
        }
    }
}
