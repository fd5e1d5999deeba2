package io.branch.search.ui

/**
 * Invokes the group's action.
 */
internal class GroupActionInvoker(private val group: BranchEntity.Group) : () -> Unit {
    /**
     * Each call performs the action again; repeated calls are not guarded.
     */
    override fun invoke() = group.entityActions.performAction()
}
