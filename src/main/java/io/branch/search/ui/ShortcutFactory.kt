/*
 * Builds a BranchEntity.Shortcut from ready-made parts, passing each one straight to the
 * constructor. The description, image and install state may be null.
 */
package io.branch.search.ui

import io.branch.search.internal.ui.EntityActions
import io.branch.search.ui.BranchEntity.Shortcut
import app.launcher.InstallState

object ShortcutFactory {
    fun createShortcut(
        entityActions: EntityActions,
        title: String,
        description: String?,
        primaryImage: Image,
        image: Image?,
        installState: InstallState?
    ): Shortcut {
        val result = Shortcut(
            entityActions, title, description, primaryImage, image, installState
        )
        return result
    }
}
