package app.menu

import android.view.Menu
import android.view.Window

/**
 * A toolbar action bar's options panel: the window callback that creates and prepares the panel,
 * and the menu that it fills, made on first use.
 */
class PanelMenuHost(@JvmField val windowCallback: Window.Callback, private val menuFactory: () -> Menu) {
    private var menu: Menu? = null

    fun obtainMenu(): Menu = menu ?: menuFactory().also { menu = it }
}
