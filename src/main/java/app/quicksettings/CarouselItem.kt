package app.quicksettings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import app.search7.SettingType

/**
 * The quick settings manager's broadcast receivers: kind 0 Wi-Fi state, kind 1 Wi-Fi network
 * state, kind 2 Bluetooth state. Each passes the setting's current state on to the listeners;
 * the Wi-Fi kinds also pass the Wi-Fi status text.
 */
class CarouselItem(private val manager: QuickSettingsManager, private val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val type = if (kind == 2) SettingType.BLUETOOTH else SettingType.WIFI
        val controller = manager.stateMap[type] ?: return
        val enabled = controller.getCurrentState()
        manager.notifyStateChanged(type, enabled)
        if (kind != 2) {
            val appContext = manager.appContext
            val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val networkInfo = (appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            manager.notifyWifiState(manager.getWifiStatusText(wifiManager.wifiState, networkInfo), enabled)
        }
    }
}
