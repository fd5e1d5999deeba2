/*
 * Standalone helpers that keep no state: one makes a serializer accept null, one combines two
 * rotation angles, one extracts a double's significand bits, one checks whether a camera reports
 * backward-compatible capability, and one picks a launch mode from deep-link state and launch
 * flags.
 */
@file:JvmName("AppUtilsLib")

package app.util6

import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.util.Log
import app.dispatch2.CameraErrorCause
import app.dispatch2.CameraQueryException
import kotlinx.serialization.KSerializer
import logging.CameraLogger
import app.rewarded.impl.ProcessPictureCoroutine
import device.LaunchFlags
import miuix.appcompat.app.EdgeToEdgeActivity

// Functions of AppUtils that nothing in the app calls, kept whole.

fun KSerializer<*>.asNullableSerializer(): KSerializer<Any?> {
    return if (descriptor.c()) this as KSerializer<Any?> else NullableSerializerWrapper(this)
}

fun getRelativeImageRotation(
    destRotationDegrees: Int,
    sourceRotationDegrees: Int,
    isOppositeFacing: Boolean
): Int {
    // For inputs in 0..359, adding 360 before the modulo keeps the opposite-facing result
    // non-negative. With source 90 and dest 270, opposite facing gives (90-270+360)%360 = 180, and
    // same facing gives (90+270)%360 = 0.
    val result =
        if (isOppositeFacing) {
            (sourceRotationDegrees - destRotationDegrees + 360) % 360
        } else {
            (sourceRotationDegrees + destRotationDegrees) % 360
        }
    // The message string is built only when verbose logging is enabled for the tag.
    if (CameraLogger.isLoggable(Log.VERBOSE, "CameraOrientationUtil")) {
        CameraLogger.logDebug(
            "CameraOrientationUtil",
            "getRelativeImageRotation: destRotationDegrees=$destRotationDegrees" +
                ", sourceRotationDegrees=$sourceRotationDegrees" +
                ", isOppositeFacing=$isOppositeFacing, result=$result"
        )
    }
    return result
}

fun Double.getSignificandBits(): Long {
    com.bumptech.glide.d_2.g("not a normal value", isNormal())
    val exponent = Math.getExponent(this)
    // Keep the 52 significand bits; normal values get the implicit leading bit.
    var bits = java.lang.Double.doubleToRawLongBits(this) and 0xfffffffffffffL
    // The subnormal branch, where the exponent is one below MIN_EXPONENT, gets no implicit bit and
    // is shifted left by one instead.
    bits =
        if (exponent == java.lang.Double.MIN_EXPONENT - 1) {
            bits shl 1
        } else {
            bits or 0x10000000000000L
        }
    return bits
}

@Throws(CameraQueryException::class)
fun isBackwardCompatible(
    cameraId: String,
    provider: CameraManagerWrapper
): Boolean {
    // Workaround for robolectric framework.
    if ("robolectric" == Build.FINGERPRINT) {
        return true
    }
    // Access failures are rethrown as CameraQueryException, and a null capability array yields
    // false.
    val capabilities: IntArray? =
        try {
            provider
                .getCameraCharacteristics(cameraId)
                .get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
        } catch (e: CameraAccessError) {
            throw CameraQueryException(CameraErrorCause(e))
        }

    return capabilities?.any { capability ->
        capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE
    } == true
}

fun EdgeToEdgeActivity.getLaunchMode(): Int {
    val intent = intent
    val isFromDeepLink = ProcessPictureCoroutine.isFromDeepLink(intent)
    // A deep-link launch always yields 0; otherwise the two mode-two flags take precedence over
    // mode one.
    return when {
        !isFromDeepLink && (LaunchFlags.modeTwoEnabled || LaunchFlags.modeTwoAltEnabled) ->
            2

        !isFromDeepLink && LaunchFlags.modeOneEnabled ->
            1

        else ->
            0
    }
}
