/*
 * Stores workflow files and a triggers file in the bnc_workflows folder under filesDir, and can
 * clear that folder at construction. A snapshot reads the triggers into a map and the text of
 * every other file into a list, both under one reentrant lock. Triggers are kept one per line as
 * event=workflow.
 */
package app.workflow.storage

import app.dispatch2.AppUtils
import app.workflow.WorkflowsRegistry
import io.branch.search.internal.workflow.LoggerConfig
import io.branch.search.internal.workflow.WorkflowRegistryManager
import search.suggest.SearchMode
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class WorkflowManager(
    val context: WorkflowRegistryManager,
    val logger: LoggerConfig,
    resetAllWorkflows: Boolean
) : WorkflowsRegistry {

    val fileManager: WorkflowFileManager

    val triggersFileName = "Triggers.txt"

    val tempTriggersFileName = "TempTriggers.txt"

    /**
     * It must be reentrant because createSnapshot holds it while calling readTriggers and
     * readWorkflows, which take it again.
     */
    val lock = ReentrantLock()

    init {
        val appFilesDir = context.filesDir
        // Only the folder's direct entries are deleted, and File.delete leaves any non-empty
        // subdirectory in place.
        if (resetAllWorkflows) {
            val workflowsDir = appFilesDir.resolve("bnc_workflows")
            if (workflowsDir.exists()) {
                workflowsDir.listFiles()?.forEach { file ->
                    file.delete()
                }
            }
        }
        fileManager = WorkflowFileManager(appFilesDir, "bnc_workflows")
    }

    override fun createSnapshot(): WorkflowsSnapshotImpl = lock.withLock {
        WorkflowsSnapshotImpl(
            fileManager = fileManager,
            triggers = readTriggers(),
            workflows = readWorkflows()
        ).also {
            // Debug output needs ordinal 4 or above. A data class's hashCode depends on its
            // contents, so equal snapshots log the same id.
            if (logger.level.ordinal >= 4) {
                logger.writer.debug("Create workflows snapshot id: ${it.hashCode()}")
            }
        }
    }

    override fun deleteWorkflow(id: String) {
        // The id is used as the file name directly, this runs without the lock, and a failure is
        // only logged at ordinal 1 or above.
        if (!fileManager.deleteFile(id)) {
            if (logger.level.ordinal >= 1) {
                logger.writer.error("WorkflowManager Couldn't delete $id")
            }
        }
    }

    fun readTriggers(): Map<String, String> = lock.withLock {
        // Lines are put in file order, so a repeated event keeps the workflow from its last line.
        buildMap {
            AppUtils.readLinesFromFile(fileManager, triggersFileName)
                .map { item ->
                    val split = item.split("=")
                    // Only the first two parts are kept, so "A=b=c" gives A to b. A line with no
                    // "=" has no second part and is dropped.
                    split.getOrNull(0) to split.getOrNull(1)
                }
                .mapNotNull { item ->
                    // Lines whose event isn't a known trigger type are skipped
                    val isKnownEvent = item.first?.let { event ->
                        try {
                            // The event must match a SearchMode constant name exactly, including
                            // case.
                            SearchMode.valueOf(event)
                            true
                        } catch (e: Exception) {
                            false
                        }
                    } ?: true
                    if (isKnownEvent) {
                        item.first?.let { event ->
                            item.second?.let { workflow ->
                                event to workflow
                            }
                        }
                    } else {
                        null
                    }
                }
                .forEach { (event, workflow) ->
                    put(event, workflow)
                }
        }
    }

    fun readWorkflows(): List<String> = lock.withLock {
        fileManager.listFiles()
            .filter {
                // Only the two trigger file names are excluded, so any other entry in the folder
                // is read as a workflow.
                isWorkflowFile(it.name)
            }
            .map {
                // readText decodes the whole file as UTF-8.
                it.readText()
            }
    }

    fun isWorkflowFile(fileName: String): Boolean {
        return !fileName.equals(triggersFileName) && !fileName.equals(tempTriggersFileName)
    }

    /**
     * Each entry becomes one trigger=workflow line, the format readTriggers parses. openWriter
     * opens without append, so the file is replaced. A failed open writes to a discarded buffer.
     */
    @Throws(IOException::class)
    fun writeTriggers(fileName: String, triggers: Map<String, String>) {
        fileManager.openWriter(fileName).use { writer ->
            triggers.forEach { (trigger, workflow) -> writer.appendLine("$trigger=$workflow") }
        }
    }
}
