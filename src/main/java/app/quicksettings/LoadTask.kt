package app.quicksettings

import app.search7.SettingType

/**
 * Hands one setting's new state to the manager's state listeners on the UI thread (kind 0 from an
 * activity, 1 through a main-looper handler).
 */
class LoadTask(
    private val manager: QuickSettingsManager,
    private val settingType: SettingType,
    private val enabled: Boolean,
    private val kind: Int
) : Runnable {
    override fun run() {
        manager.updateStateListeners(settingType, enabled)
    }
}
