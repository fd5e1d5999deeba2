/*
 * Wraps a BranchEntity.Shortcut so that its title is converted with toSpanned only when the
 * function is invoked.
 */
package io.branch.search.ui

import io.branch.search.internal.ui.toSpanned
import io.branch.search.ui.BranchEntity.Shortcut

/**
 * Converts the shortcut's title with [EntityMapper.toSpanned].
 */
internal class ShortcutTitleLambda(private val shortcut: Shortcut) : () -> CharSequence? {
    override operator fun invoke() = shortcut._title.toSpanned()
}
