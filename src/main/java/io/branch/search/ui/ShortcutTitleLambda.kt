package io.branch.search.ui

import io.branch.search.internal.ui.EntityMapper
import io.branch.search.ui.BranchEntity.Shortcut

/**
 * Converts the shortcut's title with [EntityMapper.toSpanned].
 */
internal class ShortcutTitleLambda(private val shortcut: Shortcut) : () -> CharSequence? {
    /**
     * The title is converted unconditionally, and the nullable return type comes from the
     * interface.
     */
    override operator fun invoke() = EntityMapper.toSpanned(shortcut._title)
}
