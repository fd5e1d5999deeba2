package app.actionmenu

import android.content.Context
import androidx.appcompat.view.menu.MenuBuilder

/**
 * The options menu that an action bar delegate builds and hands to its action bar; callback is the
 * delegate it was built for.
 */
class ActionMenu(context: Context) : MenuBuilder(context) {
    @JvmField
    var callback: Any? = null
}
