package app.launcher

import io.branch.search.internal.ui.j
import io.branch.search.ui.ContactAction
import io.branch.search.ui.Image

internal object ContactActionFactory {
    /**
     * Always passes null as the fourth ContactAction argument.
     */
    @JvmStatic
    fun createContactAction(actions: j, image: Image, actionName: String):
            ContactAction = ContactAction(actions, image, actionName, null)
}
