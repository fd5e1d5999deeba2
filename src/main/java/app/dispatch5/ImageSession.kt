package app.dispatch5

import android.content.Context
import app.connectivity.DoNotDisturbController
import app.connectivity.ExternalAppLauncher
import app.connectivity.FlashlightController
import app.connectivity.HotspotController
import app.connectivity.SilentModeController
import app.connectivity.StateController
import app.connectivity.WirelessToggle
import app.search7.SettingType
import app.search7.UnsupportedSettingSwitch

/**
 * A holder with a kind tag that its callers read back (target, argument, call, recorder); over a
 * context it builds the quick settings' controllers, one per setting type.
 */
class ImageSession(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    @JvmField val flag: Boolean
) : app.search.settings.Observer {
    @JvmField
    var call: Any? = null

    @JvmField
    var recorder: Any? = null

    constructor(context: Context) : this(0, context, null, false)

    /** Every setting type with its controller, in the enum's order; unknown types always fail. */
    fun createControllerMap(): LinkedHashMap<SettingType, StateController> {
        val context = target as Context
        val controllers = LinkedHashMap<SettingType, StateController>()
        for (type in SettingType.values()) {
            controllers[type] = when (type) {
                SettingType.WIFI -> WirelessToggle(context, 1)
                SettingType.BLUETOOTH -> WirelessToggle(context, 0)
                SettingType.HOTSPOT -> HotspotController(context)
                SettingType.SILENT_MODE -> SilentModeController(context)
                SettingType.FLASHLIGHT -> FlashlightController(context)
                SettingType.DND, SettingType.DISTURB -> DoNotDisturbController(context)
                SettingType.GOOGLE_LENS -> ExternalAppLauncher(context, 0)
                SettingType.QUICK_SHARE -> ExternalAppLauncher(context, 1)
                else -> UnsupportedSettingSwitch()
            }
        }
        return controllers
    }

    fun createControllers(): LinkedHashMap<SettingType, StateController> = createControllerMap()

    override fun onReady() {}

    /**
     * Kind 15, once READ_SMS is granted: the AI scope is chosen again through preference [target]'s
     * listener (the settings fragment), which now finds the permission and applies it.
     */
    override fun restorePreference() {
        val preference = target as androidx.preference.ListPreference
        if (kind == 15 && preference.callChangeListener("search_ai"))
            preference.value = "search_ai"
    }
}
