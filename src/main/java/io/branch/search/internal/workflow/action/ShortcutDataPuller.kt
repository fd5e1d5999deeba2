/*
 * Supplies workflows with shortcut rows read from the SsmlWorkflowAction search session, each
 * flattened into a map keyed by snake_case field names. When SsmlWorkflowAction reports itself
 * disabled, the pull returns an empty list. Otherwise it initializes the session from the stored
 * Context, queries it, converts the rows and times the whole pull.
 */
package io.branch.search.internal.workflow.action

import android.content.Context
import api.result.ShortcutService
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

/**
 * The shortcut dataset puller, to be passed into the workflows
 */
internal class ShortcutDataPuller (
    private val context: Context
    ) : ShortcutService {
    override suspend fun pullShortcutData(
        packages: List<String>?,
        userSerial: Long,
    ): List<Map<String, Any?>> {
        // This check runs before initialize, so no session is set up when the feature is off.
        if (!SsmlWorkflowAction.isEnabled()) {
            return listOf()
        }
        val timer = BranchLogger.startTimer(LogCategory.InternalDebug)
        val searchSession = SsmlWorkflowAction.initialize(context)!!
        // A null package list stays null rather than becoming an empty array, and is passed to
        // queryActions as is.
        val packageNames = packages?.toTypedArray()
        val shortcutRows = searchSession.queryActions(
            packageNames = packageNames,
            userSerial = userSerial
        )
        val dataPull = shortcutRows.map { shortcutRow ->
            buildMap<String, Any?> {
                this["id"] =  shortcutRow.id
                this["id_hash"] =  shortcutRow.idHash
                this["group_id"] =  shortcutRow.groupId
                this["type"] =  shortcutRow.type
                this["user_serial"] =  shortcutRow.userSerial
                this["package_name"] =  shortcutRow.packageName
                this["component"] =  shortcutRow.component
                this["is_default"] =  shortcutRow.isDefault
                this["display_label"] =  shortcutRow.displayLabel
                this["icon_uri"] =  shortcutRow.iconUri
                this["intent_uri"] =  shortcutRow.intentUri
                this["deactivated_on"] =  shortcutRow.deactivatedOn
                // Array-valued fields are copied into Lists; a null field stays null.
                this["search_times"] = shortcutRow.searchTimes?.toList()
                this["usage_times"] = shortcutRow.usageTimes?.toList()
                this["aliases"] = shortcutRow.aliases?.toList()
                this["type_data_1"] = shortcutRow.typeData1
                this["type_data_2"] = shortcutRow.typeData2
                this["type_data_3"] = shortcutRow.typeData3
                this["type_data_4"] = shortcutRow.typeData4
            }
        }
        // Logs the time taken by the query and mapping since startTimer.
        timer.lap("Finished sesame-lite-data-pull")
        return dataPull
    }
}
