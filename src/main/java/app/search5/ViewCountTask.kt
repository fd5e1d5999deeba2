/*
 * Runnable whose job depends on the constructor that built it. Kind 1 passes its fields to
 * AdInspectorActivity.collectDeviceInfoFrom. Kind 0 updates ShortcutUsage view counts through a
 * ContactActionsRepository. For kind 0, target holds the reset flag, subject holds the repository
 * and payload holds the list of idHashes. The reset runs before the increments, so a view recorded
 * in the same run counts up from zero.
 */
package app.search5

import com.xiaomi.debug.AdInspectorActivity
import io.branch.search.sesame_lite.internal.ShortcutUsage
import io.objectbox.query.QueryBuilder
import kotlin.jvm.internal.Ref
import java.io.Serializable

internal class ViewCountTask private constructor(
    private val kind: Int,
    private val target: Any,
    private val first: Boolean,
    private val second: Boolean,
    private val subject: Any,
    private val payload: Serializable?
) : java.lang.Runnable {
    constructor(activity: AdInspectorActivity, first: Boolean, second: Boolean, title: String, detail: String?) : this(1, activity, first, second, title, detail)
    constructor(resetFlag: Ref.BooleanRef, repository: ContactActionsRepository, first: Boolean, second: Boolean, idHashes: Ref.ObjectRef<*>) : this(0, resetFlag, first, second, repository, idHashes)

    override fun run() {
        when (kind) {
            1 -> AdInspectorActivity.collectDeviceInfoFrom(target as AdInspectorActivity, first, second, subject as String, payload as String?)
            else -> {
                // Zeroes every usage with a positive viewedCount; the objects are changed in
                // memory and written back with a single put.
                if ((target as Ref.BooleanRef).element) {
                    L.DEBUG("SSML-FrontEnd") { "Resetting view counts for ShortcutUsages" }
                    val contactsToSet = subject as ContactActionsRepository
                    val updatedUsages = contactsToSet.database().usageBox.query()
                            .greater(ShortcutUsageSchema.viewedCountProperty, 0L)
                            .build()
                            .use { it.find() }
                    for (usage in updatedUsages) usage.viewedCount = 0L
                    contactsToSet.database().usageBox.put(updatedUsages)
                    L.DEBUG("SSML-FrontEnd") { "Finished resetting view counts for ShortcutUsages" }
                }

                if (first || second) {
                    @Suppress("UNCHECKED_CAST")
                    val idMapForUsages = payload as Ref.ObjectRef<ArrayList<String>>
                    L.DEBUG("SSML-FrontEnd") { "Adding view counts to ${idMapForUsages.element.size} ShortcutUsages" }
                    val contacts = subject as ContactActionsRepository
                    // This query runs after the reset, so it sees any counts that were just
                    // zeroed.
                    val updateViewCounts = contacts.database().usageBox.query()
                            .`in`(ShortcutUsageSchema.idHashProperty, idMapForUsages.element.toTypedArray(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                            .build()
                            .use { it.find() }
                    val usagesByIdHash = updateViewCounts
                            .associateBy { it.idHash }
                    // Each idHash in the list yields one usage, either the stored one or a newly
                    // built ShortcutUsage, and that usage is then incremented. For example, if a
                    // is stored with count 3, it becomes 4; if the reset flag is also set, a ends
                    // at 1.
                    val updatedUsages = idMapForUsages.element
                            .map { idHash ->
                                (usagesByIdHash[idHash] ?: ShortcutUsage(0L, idHash, 0L))
                                        .apply { viewedCount += 1L }
                            }
                    contacts.database().usageBox.put(updatedUsages)
                    L.DEBUG("SSML-FrontEnd") { "Added view counts to ${updatedUsages.size} ShortcutUsages" }
                }
            }
        }
    }
}
