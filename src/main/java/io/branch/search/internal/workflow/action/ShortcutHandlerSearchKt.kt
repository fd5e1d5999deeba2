package io.branch.search.internal.workflow.action

import io.branch.search.internal.LinkingRule

/**
 * Finds the shortcut handler in this list of linking rules.
 *
 * @return a [LinkingRule.Shortcut] if the rules handle shortcuts, else - `null`
 */
internal fun List<LinkingRule>.findShortcutHandler(): LinkingRule.Shortcut? = findShortcutHandlerIn(this)

/**
 * Recursive method to find the [LinkingRule.Shortcut] handler, also inside groups.
 */
internal fun findShortcutHandlerIn(x: List<LinkingRule>): LinkingRule.Shortcut? {
    // Depth-first in list order, so a shortcut inside an earlier group wins over a later top-level
    // one.
    x.forEach { frame ->
        if (frame is LinkingRule.Shortcut) return frame
        if (frame is LinkingRule.Group) {
            val shortcut = findShortcutHandlerIn(frame.handlers)
            if (shortcut != null) return shortcut
        }
    }
    // Reached when no shortcut exists at any depth, including for an empty list.
    return null
}
