/*
 * Represents an app entry among search results and defines its value identity. Equality, hashing
 * and toString all cover the same five constructor values. Hashing and toString also include a
 * fixed retrievedLocally flag. The payload is left out because it is derived from actions.
 */
package search.result

import search.suggest.UnifiedEntity

class App(
    val adState: InstallStatus?,
    private val actions: PseudoEntityActions,
    val primaryImage: ContactConstants,
    val title: String,
    val activityClassName: String?
) : ContactBase() {

    /**
     * Built once from actions. getDeepLink, getResultId and getUserHandle are all read through it.
     */
    val payload = ResultPayload(actions)

    override fun getDeepLink() = payload.deepLink

    override fun getResultId() = payload.source.resultId

    override fun getUserHandle(): UnifiedEntity = payload.userHandle

    override fun getActions() = actions

    /**
     * Two Apps are equal only when all five constructor values match; the nullable adState and
     * activityClassName count as equal when both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is App) return false

        if (actions != other.actions) return false
        if (title != other.title) return false
        if (primaryImage != other.primaryImage) return false
        if (activityClassName != other.activityClassName) return false
        if (adState != other.adState) return false

        return true
    }

    /**
     * Folds the fields with a multiplier of 31, in the same order as equals, and hashes nulls as
     * 0, so equal Apps always share a hash.
     */
    override fun hashCode(): Int {
        var result = actions.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + primaryImage.hashCode()
        result = 31 * result + (activityClassName?.hashCode() ?: 0)
        result = 31 * result + (adState?.hashCode() ?: 0)
        // retrievedLocally is always true
        result = 31 * result + 1
        return result
    }

    override fun toString(): String {
        return "App(" +
                "actions=$actions, " +
                "title=$title, " +
                "primaryImage=$primaryImage, " +
                "activityClassName=$activityClassName, " +
                "adState=$adState, " +
                "retrievedLocally=true" +
                ")"
    }
}
