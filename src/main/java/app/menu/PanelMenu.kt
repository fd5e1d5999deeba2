package app.menu

import android.view.Menu

/**
 * A panel menu that can hold back its change updates while it is cleared and filled again.
 */
interface PanelMenu : Menu {
    fun suspendUpdates()

    fun resumeUpdates()
}
