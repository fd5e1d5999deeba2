package io.branch.search.ui

import io.branch.search.internal.ui.toSpanned
import io.branch.search.ui.BranchEntity.Shortcut

/**
 * Converts the shortcut's description, if any, with [EntityMapper.toSpanned].
 */
internal class ShortcutDescriptionLambda(private val shortcut: Shortcut) : () -> CharSequence? {
    /**
     * A null description is returned as null without calling toSpanned.
     */
    override fun invoke(): CharSequence? = shortcut._description?.let { it.toSpanned() }
}
