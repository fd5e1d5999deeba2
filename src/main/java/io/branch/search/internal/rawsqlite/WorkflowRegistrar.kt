/*
 * Writes a set of workflows and their trigger mapping through the file-backed workflow manager,
 * registers them, and can restore the earlier state. updateWorkflows takes the manager's lock,
 * writes the trigger and workflow files, updates the registry and records the files the registry
 * reports. deleteUnusedWorkflowFiles must then be called to prune other workflow files and release
 * that lock. rollback restores the snapshot captured when this registrar was built: it deletes
 * files the snapshot does not list and rewrites the snapshot's triggers, taking the lock itself.
 * Every method casts the registry to the file-based WorkflowManager.
 */
package io.branch.search.internal.rawsqlite

import search.suggest.SearchMode
import app.workflow.WorkflowsRegistry
import app.workflow.WorkflowTrigger
import app.workflow.storage.WorkflowManager as FileWorkflowManager
import app.workflow.storage.WorkflowsSnapshotImpl as FileWorkflowSnapshot

internal class WorkflowRegistrar(
    private val workflows: Map<String, WorkflowTrigger>,
    private val workflowManager: WorkflowsRegistry
) {

    /**
     * Set at the start of updateWorkflows; while it is false, deleteUnusedWorkflowFiles does
     * nothing and releases no lock.
     */
    private var updateInProgress: Boolean = false
    /**
     * Set once updateWorkflows finishes, whether or not the registry update succeeded; until then
     * rollback does nothing.
     */
    private var updateSucceeded = false
    /**
     * Taken at construction, so rollback returns to the files and triggers that existed before any
     * update made by this instance.
     */
    private val snapshot = (workflowManager as FileWorkflowManager).createSnapshot()
    /**
     * File names without extension, as reported by the registry update; while it is null, no files
     * are pruned.
     */
    private var knownFileHashes: List<String>? = null

    /**
     * Deletes workflow files that the registry no longer knows and releases the lock
     * taken by [updateWorkflows].
     */
    fun deleteUnusedWorkflowFiles() {
        if (!updateInProgress) {
            return
        }
        (workflowManager as FileWorkflowManager).apply {
            val retainedFiles = knownFileHashes
            try {
                if (retainedFiles != null) {
                    val files = fileManager.listFiles()
                    files.forEach { file ->
                        if (isWorkflowFile(file.name) && !retainedFiles.contains(file.nameWithoutExtension)) {
                            if (logger.level.ordinal >= 4) {
                                logger.writer.debug("Deleting unused workflow file ${file.name}")
                            }
                            deleteWorkflow(file.name)
                        }
                    }
                }
            } finally {
                // Released even if listing or deleting throws, which pairs it with the lock taken
                // in updateWorkflows.
                lock.unlock()
            }
        }
    }

    fun rollback() {
        if (!updateSucceeded) {
            return
        }
        (workflowManager as FileWorkflowManager).apply {
            val fileManager = fileManager
            val logger = logger
            val snapshot = this@WorkflowRegistrar.snapshot
            lock.lock()
            try {
                if (logger.level.ordinal >= 1) {
                    logger.writer.error("Workflow update rollback initiated")
                }
                if (logger.level.ordinal >= 4) {
                    logger.writer.debug("Rollback to workflows snapshot id: ${snapshot.hashCode()}")
                }
                // Any file whose name without extension is not in the snapshot is removed, whether
                // or not it is a workflow file.
                fileManager.listFiles().forEach { file ->
                    if (!snapshot.workflows.contains(file.nameWithoutExtension)) {
                        fileManager.deleteFile(file.name)
                    }
                }
                writeTriggers(triggersFileName, snapshot.triggers)
                if (logger.level.ordinal >= 4) {
                    logger.writer.debug("Rollback to workflows snapshot id: ${snapshot.hashCode()} succeeded")
                }
            } finally {
                lock.unlock()
            }
        }
    }

    /**
     * Writes the workflows and their triggers and updates the workflow registry.
     *
     * Triggers that are not a known [SearchMode] are nullified. The triggers file is written
     * directly when no triggers exist yet, otherwise to a temporary file that replaces it once
     * the registry update succeeded. If the update fails, the written files are deleted again.
     *
     * The workflow manager lock stays held until [deleteUnusedWorkflowFiles] releases it.
     */
    fun updateWorkflows() {
        updateInProgress = true
        (workflowManager as FileWorkflowManager).apply {
            val fileManager = fileManager
            val logger = logger
            val tempTriggersFileName = tempTriggersFileName
            lock.lock()

            // Each trigger must be the name of a SearchMode constant; valueOf throws for any other
            // string, which sends the entry to the filter.
            val validatedWorkflows = this@WorkflowRegistrar.workflows.mapValues { entry ->
                var value = entry.value
                val trigger = value.trigger
                if (trigger != null) {
                    try {
                        SearchMode.valueOf(trigger)
                    } catch (e: Exception) {
                        if (logger.level.ordinal >= 4) {
                            logger.writer.debug("Trigger \"${value.trigger}\" was nullified")
                        }
                        value = value.filterInvalidTrigger(value.workflow)
                    }
                }
                value
            }

            // A temp triggers file left over from an earlier run is removed, so the existence
            // check after the registry update only sees a file written by this call.
            if (fileManager.fileExists(tempTriggersFileName)) {
                deleteWorkflow(tempTriggersFileName)
            }

            val triggers = readTriggers()
            val mappedTriggers = mutableMapOf<String, String>()
            mappedTriggers.putAll(triggers)
            // Incoming triggers override stored ones: with stored {A: w1} and workflow w2
            // triggered by A, the map becomes {A: w2}.
            validatedWorkflows.forEach { (id, workflow) ->
                workflow.trigger?.let { mappedTriggers[it] = id }
            }

            writeTriggers(
                if (triggers.isEmpty()) triggersFileName else tempTriggersFileName,
                mappedTriggers
            )

            // Each workflow body is written to "<id>.txt", replacing any file of that name.
            validatedWorkflows.mapValues { it.value.workflow }.forEach { (id, content) ->
                val workflowFile = "${id}.txt"
                if (fileManager.fileExists(workflowFile)) {
                    fileManager.deleteFile(workflowFile)
                }
                fileManager.writeText(workflowFile, content)
            }

            val workflowUpdateResult = context.updateRegistry(validatedWorkflows)

            if (workflowUpdateResult.succeeded) {
                if (logger.level.ordinal >= 4) {
                    logger.writer.debug("Workflow registry update succeeded")
                }
                if (fileManager.fileExists(tempTriggersFileName)) {
                    // The swap deletes the old file and then renames the temp file; if either step
                    // fails, the failure is only logged and the update still completes.
                    if (fileManager.deleteFile(triggersFileName)) {
                        if (!fileManager.directory.resolve(tempTriggersFileName).renameTo(
                                fileManager.directory.resolve(triggersFileName)
                            ) && logger.level.ordinal >= 1
                        ) {
                            logger.writer.error("WorkflowManager Couldn't rename $tempTriggersFileName to $triggersFileName")
                        }
                    } else if (logger.level.ordinal >= 1) {
                        logger.writer.error("WorkflowManager Couldn't delete $triggersFileName before swapping triggers file")
                    }
                }
            } else {
                if (logger.level.ordinal >= 1) {
                    logger.writer.error("WorkflowManager Workflow registry update failed")
                }
                // Cleanup removes whichever triggers file this call wrote and the workflow file of
                // every id in this batch.
                fileManager.deleteFile(if (triggers.isEmpty()) triggersFileName else tempTriggersFileName)
                validatedWorkflows.keys.forEach { workflowId ->
                    deleteWorkflow("$workflowId.txt")
                }
            }
            // Recorded in both outcomes, so deleteUnusedWorkflowFiles prunes against the
            // registry's reported files even after a failed update.
            knownFileHashes = workflowUpdateResult.files
            updateSucceeded = true
        }
    }
}
