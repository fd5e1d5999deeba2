package settings

import android.content.Context
import app.camera.compat.CompatHelper
import app.search7.SettingType

/**
 * The quick-settings toggles' current on/off states by setting key, read from each setting's
 * controller through the shared CompatHelper on every lookup.
 */
class FlagStore(private val helper: CompatHelper) {
    val flags: Map<String, Boolean>
        get() = SettingType.entries.associate { it.key to helper.isStateEnabled(it) }

    class Holder {
        fun get(context: Context): FlagStore = FlagStore(CompatHelper.getInstance(context))
    }

    companion object {
        @JvmField
        val holder = Holder()
    }
}
