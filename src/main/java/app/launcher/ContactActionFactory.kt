/*
 * Offers a single static entry point that forwards its arguments unchanged to
 * ContactAction.create, callable from Java without an instance reference.
 */
package app.launcher

import io.branch.search.internal.ui.EntityActions
import io.branch.search.ui.ContactAction
import io.branch.search.ui.Image

internal object ContactActionFactory {
    @JvmStatic
    fun createContactAction(creator: EntityActions, contactImage: Image, label: String):
            ContactAction = ContactAction.create(creator, contactImage, label)
}
