/*
 * Wraps one untyped handle with an integer kind code that records which constructor filled it.
 * Accessors and disposal methods cast the handle to the type they need, so each works only when
 * the handle holds that type; otherwise the cast throws ClassCastException. The open hooks default
 * to doing nothing, returning 0 or returning false.
 */
package app.rewarded.impl

import app.config2.CommonUtils
import app.flags.MeasurementRuntime
import app.flags.SessionState
import app.flags.SettingsStore
import app.overlay.SearchUtils
import ads_mobile_sdk.zzbrr
import android.content.Context
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.widget.ImageView

abstract class ResourceHolder {
    @JvmField
    val kind: Int

    @JvmField
    var handle: Any?

    constructor(value: Any?, kindCode: Int) {
        // Both fields are set only here, so every secondary constructor delegates to this one, and
        // some then overwrite handle.
        kind = kindCode
        handle = value
    }

    constructor(rewardedAd: zzbrr) : this(kindCode = 1, value = rewardedAd)
    constructor(adManagerView: ImageView) : this(kindCode = 4, value = adManagerView)
    /**
     * Kind 9 delegates with a null handle, then stores the camera device in its body.
     */
    constructor(cameraDevice: CameraDevice, searchUtils: SearchUtils) : this(kindCode = 9, value = null) {
        handle = cameraDevice
    }

    constructor(context: Context, commonUtils: CommonUtils) : this(kindCode = 10, value = null) {
        // Kind 10 holds the camera service; the nullable cast lets a null lookup result through.
        handle = context.getSystemService("camera") as CameraManager?
    }

    val registry: SessionState
        get() {
            val appMeasurement = handle as MeasurementRuntime
            val registry = appMeasurement.sessionState
            // The session state passes through ensureInitialized before it is returned.
            MeasurementRuntime.ensureInitialized(registry)
            return registry
        }

    val settings: SettingsStore
        get() {
            val appMeasurement = handle as MeasurementRuntime
            val settings = appMeasurement.settingsStore
            MeasurementRuntime.ensureInitialized(settings)
            return settings
        }

    fun disposeOwned() {
        // The delegate passes through ensureActive before dispose is called on it.
        val owned = (handle as MeasurementRuntime).delegate
        MeasurementRuntime.ensureActive(owned)
        owned.dispose()
    }

    fun destroy() {
        (handle as zzbrr).zzj()
    }

    open fun onReuse(resource: Any?, context: Context) {}

    open val defaultDuration: Long
        get() = 0L

    open val shouldRetry: Boolean
        get() = false

    open fun onDetach() {}
}
