/*
 * Turns per-setting controllers into on/off and Wi-Fi text updates for registered SearchEntry
 * listeners. Construction gets a map of controllers from ImageSession, registers the silent-mode
 * and hotspot callbacks, and then reads each controller's current value. Those values go through
 * notifyStateChanged and notifyWifiState, which run LoadTask or WifiStateTask on the main thread.
 * updateStateListeners and dispatchWifiName fan values out to every entry in the two shared
 * HashSets, working on a copy of the set. Field order matters: stateMap must be built before
 * hotspotState is read from it, and each CarouselItem receives this before the init block has run.
 */
package app.quicksettings

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import app.adapter.extras.AppHelper
import app.connectivity.FlashlightController
import app.connectivity.HotspotController
import app.connectivity.SilentModeController
import app.connectivity.StateController
import app.dispatch.DispatchRunnable
import app.dispatch5.ImageSession
import app.js.engine.JsEngine
import app.fenvevik.DispatchingFunction
import app.search7.SettingType
import app.thread2.ThreadPools
import listeners.SearchEntry

/**
 * Creating an instance has side effects at once: it queues DispatchRunnable on
 * ThreadPools.ioExecutor, may register a ringer receiver and a hotspot listener, and posts an
 * initial update for every setting that has a controller.
 */
class QuickSettingsManager(context: Context) {

    /**
     * Only the application context is kept, so the manager holds no reference to the context
     * passed in.
     */
    val appContext: Context = context.applicationContext

    // 状态监听器集合
    val stateListeners: HashSet<SearchEntry> = HashSet()

    // 动作监听器集合
    val actionListeners: HashSet<SearchEntry> = HashSet()

    // 状态映射
    val stateMap: LinkedHashMap<SettingType, StateController> = ImageSession(appContext).createControllerMap()

    //热点
    val hotspotState: HotspotController? = stateMap[SettingType.HOTSPOT] as HotspotController?

    val firstObserver: CarouselItem = CarouselItem(this, 0)

    val secondObserver: CarouselItem = CarouselItem(this, 1)

    val thirdObserver: CarouselItem = CarouselItem(this, 2)

    //静音
    val silentModeManager: JsEngine

    // The names of the receiver-registering task and of SearchActivity's teardown: the Wi-Fi state,
    // Wi-Fi network and Bluetooth receivers, the ringer-mode monitor and the listener sets.
    val context: Context get() = appContext
    /**
     * Each alias below returns an object already held in a field, so wifiStateReceiver and
     * primaryReceiver are the same CarouselItem, and entries is the same set as stateListeners;
     * acting through either name affects that one object.
     */
    val wifiStateReceiver: CarouselItem get() = firstObserver
    val networkStateReceiver: CarouselItem get() = secondObserver
    val bluetoothReceiver: CarouselItem get() = thirdObserver
    val primaryReceiver: CarouselItem get() = firstObserver
    val secondaryReceiver: CarouselItem get() = secondObserver
    val tertiaryReceiver: CarouselItem get() = thirdObserver
    val monitor: JsEngine get() = silentModeManager
    val resourceHolder: HotspotController? get() = hotspotState
    val entries: HashSet<SearchEntry> get() = stateListeners
    val callbacks: HashSet<SearchEntry> get() = actionListeners

    /**
     * Runs after all the property initializers above. silentModeManager must be assigned here
     * because it is a val declared without a value.
     */
    init {
        //闪光灯
        val flashlightState = stateMap[SettingType.FLASHLIGHT] as FlashlightController?

        //构造
        silentModeManager = JsEngine(appContext)

        // Registration and the initial reports are in separate try blocks, so a failure while
        // registering still lets the second block report values. Any exception ends the rest of
        // its own block without a message.
        try {
            // 使用线程池异步初始化
            ThreadPools.ioExecutor.execute(DispatchRunnable(this, 19))

            //监听静音模式
            if (AppHelper.isServiceCardEnabled(SettingType.SILENT_MODE)) {
                val contentLoaderFunction = ContentLoader(this)
                // Assumes sandbox is a mutable ArrayList. A new ContentLoader is created on each
                // call, so contains only finds a duplicate through ContentLoader's equals.
                if (!(silentModeManager.sandbox as ArrayList<Any>).contains(contentLoaderFunction)) {
                    (silentModeManager.sandbox as ArrayList<Any>).add(contentLoaderFunction)
                }
                // 注册静音广播
                silentModeManager.registerRingerReceiver()
            }

            if (hotspotState != null) {
                // The current value is pushed before the listener is registered, so listeners have
                // a starting value even if no change event ever arrives.
                notifyStateChanged(SettingType.HOTSPOT, hotspotState.getCurrentState())
                hotspotState.registerListener(DispatchingFunction(this, 6))
            }
        } catch (e: java.lang.Exception) {
        }

        try {
            // 初始化wifi状态和蓝牙状态反馈到监听器
            val wifiState = stateMap[SettingType.WIFI]
            if (wifiState != null) {
                val currentState = wifiState.getCurrentState()
                val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // NetworkInfo is only requested when WifiManager returns connection info.
                // Otherwise null sends getWifiStatusText straight to its fallback, which uses only
                // wifiState.
                val networkInfo = if (wifiManager.connectionInfo != null) {
                    (appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                } else {
                    null
                }
                val wifiStateText = getWifiStatusText(wifiManager.wifiState, networkInfo)
                // The boolean and the text travel in two separate posts: state listeners get the
                // flag, and the Wi-Fi task gets the label together with the flag.
                notifyStateChanged(SettingType.WIFI, currentState)
                notifyWifiState(wifiStateText, currentState)
            }

            val bluetoothState = stateMap[SettingType.BLUETOOTH]
            if (bluetoothState != null) {
                notifyStateChanged(SettingType.BLUETOOTH, bluetoothState.getCurrentState())
            }

            //初始化静音状态
            if (AppHelper.isServiceCardEnabled(SettingType.SILENT_MODE)) {
                // A null isolate reports silent mode as off (false) rather than skipping the
                // setting.
                val silentController = silentModeManager.isolate as SilentModeController?
                notifyStateChanged(
                    SettingType.SILENT_MODE,
                    silentController?.getCurrentState() ?: false
                )
            }

            //初始化热点状态
            if (hotspotState != null) {
                notifyStateChanged(SettingType.HOTSPOT, hotspotState.getCurrentState())
            }

            //初始化闪光灯状态
            val flashlightController = stateMap[SettingType.FLASHLIGHT]
            if (flashlightController != null) {
                notifyStateChanged(SettingType.FLASHLIGHT, flashlightController.getCurrentState())
            }

            // Settings that have no entry in the map built by ImageSession are skipped, so only
            // those that have a controller are reported.
            val googleLensState = stateMap[SettingType.GOOGLE_LENS]
            if (googleLensState != null) {
                notifyStateChanged(SettingType.GOOGLE_LENS, googleLensState.getCurrentState())
            }

            val quickShareState = stateMap[SettingType.QUICK_SHARE]
            if (quickShareState != null) {
                notifyStateChanged(SettingType.QUICK_SHARE, quickShareState.getCurrentState())
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * NetworkInfo takes priority over wifiState when it is present. Example: connecting with
     * WIFI_STATE_ENABLED gives wifi_connecting, connecting with WIFI_STATE_ENABLING gives
     * wifi_turning_on, and a null NetworkInfo with WIFI_STATE_DISABLED gives wifi_turn_on.
     */
    fun getWifiStatusText(wifiState: Int, networkInfo: NetworkInfo?): String {
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                return appContext.getString(R.string.wifi_connected)
            } else if (networkInfo.isConnectedOrConnecting()) {
                return if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
                    appContext.getString(R.string.wifi_turning_on)
                } else {
                    appContext.getString(R.string.wifi_connecting)
                }
            }
        }
        // Reached when there is no NetworkInfo, or it is neither connected nor connecting. An
        // enabled radio without a connection reads as connecting, and every other state, including
        // disabling and unknown, reads as turn on.
        return when (wifiState) {
            WifiManager.WIFI_STATE_ENABLING -> appContext.getString(R.string.wifi_turning_on)
            WifiManager.WIFI_STATE_ENABLED -> appContext.getString(R.string.wifi_connecting)
            else -> appContext.getString(R.string.wifi_turn_on)
        }
    }

    /**
     * Hands the update to LoadTask on the main thread. On the Handler path the task is queued, so
     * even a caller already on the main thread returns before any listener sees the value.
     */
    fun notifyStateChanged(settingType: SettingType, enabled: Boolean) {
        if (appContext is Activity) {
            appContext.runOnUiThread(LoadTask(this, settingType, enabled, 0))
        } else {
            Handler(Looper.getMainLooper())
                .post(LoadTask(this, settingType, enabled, 1))
        }
    }

    /**
     * Works on a copy of stateListeners, so entries added or removed during dispatch do not change
     * this loop. Entries are visited in no fixed order.
     */
    fun updateStateListeners(settingType: SettingType, enabled: Boolean) {
        val listeners: HashSet<SearchEntry> = HashSet(stateListeners)

        if (listeners.isEmpty()) return

        for (holder in listeners) {
            try {
                // Each entry first records the value in its config's states map and is then told
                // through its dispatcher. An exception from one entry is swallowed, and the loop
                // moves on to the next.
                holder.config.states[settingType] = enabled
                holder.config.dispatcher.dispatchNetworkState(settingType, enabled)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Same main-thread routing as notifyStateChanged, but it carries the status text through
     * WifiStateTask.
     */
    fun notifyWifiState(wifiState: String, enabled: Boolean) {
        if (appContext is Activity) {
            appContext.runOnUiThread(
                WifiStateTask(
                    this,
                    wifiState,
                    enabled,
                    0
                )
            )
        } else {
            Handler(Looper.getMainLooper()).post(
                WifiStateTask(
                    this,
                    wifiState, enabled, 1
                )
            )
        }
    }

    /**
     * Goes to actionListeners, not stateListeners. Only the text and flag are dispatched, and no
     * states map is updated.
     */
    fun dispatchWifiName(wifiName: String, enabled: Boolean) {
        val listeners: HashSet<SearchEntry> = HashSet(actionListeners)

        if (listeners.isEmpty()) return

        for (holder in listeners) {
            try {
                holder.config.dispatcher.dispatchDescription(wifiName, enabled)
            } catch (ignored: Exception) {
            }
        }
    }

}
