package app.quicksettings

/**
 * Hands the Wi-Fi status text to the manager's action listeners on the UI thread (kind 0 from an
 * activity, 1 through a main-looper handler).
 */
class WifiStateTask(
    private val manager: QuickSettingsManager,
    private val wifiState: String,
    private val enabled: Boolean,
    private val kind: Int
) : Runnable {
    override fun run() {
        manager.dispatchWifiName(wifiState, enabled)
    }
}
