package app.quicksettings

import app.search7.SettingType
import java.util.function.Consumer

/**
 * Listens to the ringer-mode monitor and passes the silent-mode state on to the manager's
 * listeners. Equal for one manager, so the monitor holds it once.
 */
data class ContentLoader(val manager: QuickSettingsManager) : Consumer<Boolean> {
    override fun accept(silent: Boolean) {
        manager.notifyStateChanged(SettingType.SILENT_MODE, silent)
    }
}
