/*
 * Gathers helper functions that do not call one another, reached from Java as statics through the
 * companion object. They cover suspend cleanups, edge-effect pulls, an extender version check,
 * view tag holders, per-camera quirks, serializer lookup, Room table flows and small mapping and
 * formatting needs. The only state kept between calls is sInstance, the cached extender, set at
 * most once under a lock on the CommonUtils class. getCameraQuirks waits on a settings value
 * before checking any quirk, so each call can block its thread. Each quirk it returns is chosen
 * from build fields and the camera's characteristics.
 */
package app.utils

import H.I0_2
import H.J0_2
import H.L0_2
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.view.View
import android.widget.EdgeEffect
import androidx.camera.camera2.internal.compat.quirk.AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk
import androidx.camera.camera2.internal.compat.quirk.AeFpsRangeLegacyQuirk
import androidx.camera.camera2.internal.compat.quirk.AfRegionFlipHorizontallyQuirk
import androidx.camera.camera2.internal.compat.quirk.AspectRatioLegacyApi21Quirk
import androidx.camera.camera2.internal.compat.quirk.CamcorderProfileResolutionQuirk
import androidx.camera.camera2.internal.compat.quirk.CameraNoResponseWhenEnablingFlashQuirk
import androidx.camera.camera2.internal.compat.quirk.CaptureNoResponseQuirk
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionStuckQuirk
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionStuckWhenCreatingBeforeClosingCameraQuirk
import androidx.camera.camera2.internal.compat.quirk.ConfigureSurfaceToSecondarySessionFailQuirk
import androidx.camera.camera2.internal.compat.quirk.FlashTooSlowQuirk
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFailWithAutoFlashQuirk
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFailedForVideoSnapshotQuirk
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFailedWhenVideoCaptureIsBoundQuirk
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFlashNotFireQuirk
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureWashedOutImageQuirk
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureWithFlashUnderexposureQuirk
import androidx.camera.camera2.internal.compat.quirk.IncorrectCaptureStateQuirk
import androidx.camera.camera2.internal.compat.quirk.JpegCaptureDownsizingQuirk
import androidx.camera.camera2.internal.compat.quirk.JpegHalCorruptImageQuirk
import androidx.camera.camera2.internal.compat.quirk.LegacyCameraOutputConfigNullPointerQuirk
import androidx.camera.camera2.internal.compat.quirk.LegacyCameraSurfaceCleanupQuirk
import androidx.camera.camera2.internal.compat.quirk.PreviewDelayWhenVideoCaptureIsBoundQuirk
import androidx.camera.camera2.internal.compat.quirk.PreviewOrientationIncorrectQuirk
import androidx.camera.camera2.internal.compat.quirk.PreviewStretchWhenVideoCaptureIsBoundQuirk
import androidx.camera.camera2.internal.compat.quirk.TemporalNoiseQuirk
import androidx.camera.camera2.internal.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk
import androidx.camera.camera2.internal.compat.quirk.YuvImageOnePixelShiftQuirk
import androidx.room.RoomDatabase
import androidx.room.g0_2
import com.mi.appfinder.R
import com.xiaomi.onetrack.MathUtils
import kotlinx.serialization.KSerializer
import miuix.appcompat.app.BaseAlertDialog
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.ExecutionException
import kotlin.coroutines.EmptyCoroutineContext
import app.analytics.AnalyticsEvent

/** Functions of CommonUtils that nothing in the app calls, kept whole. */
class CommonUtilsLib {
    companion object {
        // Runs every collected cleanup; later failures are attached to the first one as suppressed.
        @JvmStatic
        suspend fun forEachSuspend(items: List<*>, initializer: h1.y_2) {
            // The initializer is expected to fill cleanUps; if it adds nothing, the method returns
            // without running anything.
            val cleanUps = ArrayList<suspend () -> Any?>()
            // The loop below starts only after this call returns, so every cleanup must be in the
            // list by then; the items are passed along with the list in the same h1.g_2.
            initializer.a(h1.g_2(items, cleanUps, null))
            // Holds the first throwable caught; it stays null when every cleanup succeeds, and the
            // method then returns normally.
            var failure: Throwable? = null
            // Cleanups run in insertion order and every one runs even after an earlier one throws.
            for (cleanUp in cleanUps) {
                try {
                    // Each cleanup is a suspend lambda awaited in turn, so the next one does not
                    // start until the previous one has completed or thrown.
                    cleanUp()
                } catch (e: Throwable) {
                    // Example: with three cleanups where the first and third throw, the first
                    // exception is thrown at the end and carries the third in its suppressed list;
                    // the second still runs.
                    if (failure == null) {
                        failure = e
                    } else {
                        failure.addSuppressed(e)
                    }
                }
            }
            if (failure != null) {
                // Catching Throwable means a cancellation exception from one cleanup is collected
                // like any other failure and does not stop the remaining cleanups.
                throw failure
            }
        }

        /**
         * Forwards all three arguments unchanged on both branches; only the choice of call and the
         * value returned depend on the API level.
         */
        @JvmStatic
        fun onPullDistance(edgeEffect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            // From API 31 the value returned by c1.c_2.c is passed back; below it the whole delta
            // is reported as consumed.
            return if (Build.VERSION.SDK_INT >= 31) {
                c1.c_2.c(edgeEffect, deltaDistance, displacement)
            } else {
                c1.b_2.a(edgeEffect, deltaDistance, displacement)
                // For a delta of 12.5 this branch returns 12.5 whatever the displacement, so the
                // caller sees the full pull as used.
                deltaDistance
            }
        }

        /**
         * Uses the same API 31 cutoff as onPullDistance, so on a given device both functions take
         * matching branches.
         */
        @JvmStatic
        fun getEdgeEffectDistance(edgeEffect: EdgeEffect): Float {
            // Below API 31 the distance is always 0.
            return if (Build.VERSION.SDK_INT >= 31) {
                c1.c_2.b(edgeEffect)
            } else {
                0.0f
            }
        }

        /**
         * Returns true when the cached extender's major.minor version is at or above the one
         * given. Only major and minor are compared.
         */
        @JvmStatic
        fun isExtenderVersionAtLeast(aiCapabilityVersion: VersionInfo): Boolean {
            // Double-checked locking: the extender is chosen once, and a missing VersionedExtender
            // class falls back to FallbackExtender; either choice is cached, so the lookup never
            // repeats.
            val extender = sInstance ?: synchronized(CommonUtils::class.java) {
                // Second null check inside the lock: a thread that waited on the lock sees the
                // instance another thread stored and does not build a second one.
                sInstance ?: try {
                    // A missing VersionedExtender class surfaces at this construction as
                    // NoClassDefFoundError, which the catch below turns into the fallback.
                    val instance = VersionedExtender()
                    sInstance = instance
                    instance
                } catch (e: NoClassDefFoundError) {
                    // Only NoClassDefFoundError is caught; any other throwable from the
                    // constructor propagates and leaves sInstance null, so the next call tries
                    // again.
                    logDebug("ExtenderVersion", "No versioning extender found. Falling back to default.")
                    val instance = FallbackExtender()
                    sInstance = instance
                    instance
                }
            }
            // Major decides when it differs; otherwise minor must be at least the required one.
            // With 2.1, a requirement of 1.9 is met, 2.3 is not, and 2.1 is.
            val mVersion = extender.getVersion()
            // Equal majors fall through to the minor check; unequal majors decide alone, so 3.0
            // meets a requirement of 2.9.
            if (mVersion.major != aiCapabilityVersion.major) {
                return mVersion.major > aiCapabilityVersion.major
            }
            return mVersion.minor >= aiCapabilityVersion.minor
        }

        /**
         * Goes through each element of the iterator built from view, casting each to View, so a
         * non-View element raises ClassCastException.
         */
        @JvmStatic
        fun clearViewTags(view: View) {
            val children = com.bumptech.glide.d_2.y(Z0.V_2(view, null))
            while (children.hasNext()) {
                val child = children.next() as View
                // A missing holder is created and attached, so after the loop every child carries
                // one.
                var viewTagHolder = child.getTag(R.id.cache_view_holder) as d1.a?
                if (viewTagHolder == null) {
                    // The new holder is stored under R.id.cache_view_holder, so a later pass over
                    // the same child finds and reuses it.
                    viewTagHolder = d1.a()
                    child.setTag(R.id.cache_view_holder, viewTagHolder)
                }
                // lastIndex is -1 for an empty list, which is the only case that lets the loop
                // move on to the next child.
                val items = viewTagHolder.a
                val lastIndex = items.lastIndex

                // A holder that still has entries is not expected here and fails.
                if (-1 < lastIndex) {
                    a0.HashCombiner.v(items[lastIndex])
                    throw NullPointerException()
                }
            }
        }

        /**
         * Each candidate quirk gets a condition computed from Build fields and these
         * characteristics; the pair goes to result.a, and the quirk is added only when that call
         * returns true.
         */
        @JvmStatic
        fun getCameraQuirks(characteristics: v.b_2): L0_2 {
            // The settings are read with a blocking get; any failure is rethrown as
            // AssertionError.
            val result = try {
                J0_2.c.a.d().get() as I0_2
            } catch (e: ExecutionException) {
                throw AssertionError("Unexpected error in QuirkSettings StateObservable", e)
            } catch (e: InterruptedException) {
                throw AssertionError("Unexpected error in QuirkSettings StateObservable", e)
            }
            // Each candidate below is checked exactly once, so no quirk type can appear twice in
            // the list.
            val quirks = ArrayList<Any>()
            // The hardware level is read afresh for each legacy check and compared as Int?, so a
            // missing value gives null and a false condition.
            if (result.a(
                    AeFpsRangeLegacyQuirk::class.java,
                    characteristics.a(
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
                    ) as Int? == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                )
            ) {
                // Three quirks here take the characteristics in their constructor; all others are
                // built with no arguments.
                quirks.add(AeFpsRangeLegacyQuirk(characteristics))
            }
            characteristics.a(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
            // With a constant false condition, whether this quirk is added rests on result.a
            // alone, as for LegacyCameraSurfaceCleanupQuirk below.
            if (result.a(
                    AspectRatioLegacyApi21Quirk::class.java,
                    false
                )
            ) {
                quirks.add(AspectRatioLegacyApi21Quirk())
            }
            // Lowercasing with Locale.US keeps the result independent of the device's default
            // locale, so the lookup set must hold lowercase entries.
            if (result.a(
                    JpegHalCorruptImageQuirk::class.java,
                    JpegHalCorruptImageQuirk.a.contains(Build.DEVICE.lowercase(Locale.US))
                )
            ) {
                quirks.add(JpegHalCorruptImageQuirk())
            }
            // Through &&, LENS_FACING is read only for listed models; the cast to non-null Int
            // means a missing value throws NullPointerException instead of counting as false.
            if (result.a(
                    JpegCaptureDownsizingQuirk::class.java,
                    JpegCaptureDownsizingQuirk.a.contains(Build.MODEL.lowercase(Locale.US)) &&
                        characteristics.a(CameraCharacteristics.LENS_FACING) as Int == CameraCharacteristics.LENS_FACING_FRONT
                )
            ) {
                quirks.add(JpegCaptureDownsizingQuirk())
            }
            if (result.a(
                    CamcorderProfileResolutionQuirk::class.java,
                    characteristics.a(
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
                    ) as Int? == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                )
            ) {
                quirks.add(CamcorderProfileResolutionQuirk(characteristics))
            }
            // Read once and compared twice below, ignoring case, against the two hardware names.
            val hardware = Build.HARDWARE
            if (result.a(
                    CaptureNoResponseQuirk::class.java,
                    ("samsungexynos7420".equals(hardware, ignoreCase = true) || "universal7420".equals(
                        hardware,
                        ignoreCase = true
                    )) &&
                        characteristics.a(CameraCharacteristics.LENS_FACING) as Int == CameraCharacteristics.LENS_FACING_BACK
                )
            ) {
                quirks.add(CaptureNoResponseQuirk())
            }
            if (result.a(
                    LegacyCameraOutputConfigNullPointerQuirk::class.java,
                    characteristics.a(
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
                    ) as Int? == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                )
            ) {
                quirks.add(LegacyCameraOutputConfigNullPointerQuirk())
            }
            if (result.a(
                    LegacyCameraSurfaceCleanupQuirk::class.java,
                    false
                )
            ) {
                quirks.add(LegacyCameraSurfaceCleanupQuirk())
            }
            // This check and the next uppercase the model, unlike the lowercased lookups above, so
            // their sets need uppercase entries; both also require a back lens.
            if (result.a(
                    ImageCaptureWashedOutImageQuirk::class.java,
                    ImageCaptureWashedOutImageQuirk.a.contains(Build.MODEL.uppercase(Locale.US)) &&
                        characteristics.a(CameraCharacteristics.LENS_FACING) as Int == CameraCharacteristics.LENS_FACING_BACK
                )
            ) {
                quirks.add(ImageCaptureWashedOutImageQuirk())
            }
            if (result.a(
                    CameraNoResponseWhenEnablingFlashQuirk::class.java,
                    CameraNoResponseWhenEnablingFlashQuirk.a.contains(Build.MODEL.uppercase(Locale.US)) &&
                        characteristics.a(CameraCharacteristics.LENS_FACING) as Int == CameraCharacteristics.LENS_FACING_BACK
                )
            ) {
                quirks.add(CameraNoResponseWhenEnablingFlashQuirk())
            }
            // && binds tighter than ||, so each brand and model pair is tested as a unit and any
            // one pair is enough; the lens is not consulted.
            if (result.a(
                    YuvImageOnePixelShiftQuirk::class.java,
                    "motorola".equals(Build.BRAND, ignoreCase = true) &&
                        "MotoG3".equals(Build.MODEL, ignoreCase = true) ||
                        "samsung".equals(Build.BRAND, ignoreCase = true) &&
                        "SM-G532F".equals(Build.MODEL, ignoreCase = true) ||
                        "samsung".equals(Build.BRAND, ignoreCase = true) &&
                        "SM-J700F".equals(Build.MODEL, ignoreCase = true) ||
                        "samsung".equals(Build.BRAND, ignoreCase = true) &&
                        "SM-A920F".equals(Build.MODEL, ignoreCase = true) ||
                        "samsung".equals(Build.BRAND, ignoreCase = true) &&
                        "SM-J415F".equals(Build.MODEL, ignoreCase = true) ||
                        "xiaomi".equals(Build.BRAND, ignoreCase = true) && "Mi A1".equals(Build.MODEL, ignoreCase = true)
                )
            ) {
                quirks.add(YuvImageOnePixelShiftQuirk())
            }
            // The first model prefix that matches decides.
            var flashTooSlow = false
            val flashIterator = FlashTooSlowQuirk.a.iterator()
            while (flashIterator.hasNext()) {
                // Prefixes are compared against the uppercased model, so entries must be
                // uppercase.
                if (Build.MODEL.uppercase(Locale.US)
                        .startsWith(flashIterator.next() as String)
                ) {
                    // A match on a non-back lens stores false and still ends the loop, so later
                    // prefixes cannot make it true. Example: with prefixes AB then ABC, model ABCD
                    // on a front lens stops at AB with false.
                    flashTooSlow = characteristics.a(
                        CameraCharacteristics.LENS_FACING
                    ) as Int == CameraCharacteristics.LENS_FACING_BACK
                    break
                }
            }
            if (result.a(
                    FlashTooSlowQuirk::class.java,
                    flashTooSlow
                )
            ) {
                quirks.add(FlashTooSlowQuirk())
            }
            // This applies only to front cameras of that brand below API 33.
            val afRegionFlipped = Build.BRAND.equals("SAMSUNG", ignoreCase = true) && Build.VERSION.SDK_INT < 33 && characteristics.a(
                CameraCharacteristics.LENS_FACING
            ) as Int == CameraCharacteristics.LENS_FACING_FRONT
            if (result.a(
                    AfRegionFlipHorizontallyQuirk::class.java,
                    afRegionFlipped
                )
            ) {
                quirks.add(AfRegionFlipHorizontallyQuirk())
            }
            // This and the next two checks share the legacy hardware-level condition, so a legacy
            // camera offers all three to result.a with true.
            if (result.a(
                    ConfigureSurfaceToSecondarySessionFailQuirk::class.java,
                    characteristics.a(
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
                    ) as Int? == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                )
            ) {
                quirks.add(ConfigureSurfaceToSecondarySessionFailQuirk())
            }
            if (result.a(
                    PreviewOrientationIncorrectQuirk::class.java,
                    characteristics.a(
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
                    ) as Int? == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                )
            ) {
                quirks.add(PreviewOrientationIncorrectQuirk())
            }
            if (result.a(
                    CaptureSessionStuckQuirk::class.java,
                    characteristics.a(
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
                    ) as Int? == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                )
            ) {
                quirks.add(CaptureSessionStuckQuirk())
            }
            // Models in list b qualify only with a front lens; models in list a qualify for any
            // lens.
            val flashNotFire = (ImageCaptureFlashNotFireQuirk.b.contains(
                Build.MODEL.lowercase(Locale.US)
            ) && characteristics.a(
                CameraCharacteristics.LENS_FACING
            ) as Int == CameraCharacteristics.LENS_FACING_FRONT) || ImageCaptureFlashNotFireQuirk.a.contains(
                Build.MODEL.lowercase(Locale.US)
            )
            if (result.a(
                    ImageCaptureFlashNotFireQuirk::class.java,
                    flashNotFire
                )
            ) {
                quirks.add(ImageCaptureFlashNotFireQuirk())
            }
            // Shares the lowercased model lookup of the checks around it but requires a back lens,
            // while the next check requires a front lens.
            if (result.a(
                    ImageCaptureWithFlashUnderexposureQuirk::class.java,
                    ImageCaptureWithFlashUnderexposureQuirk.a.contains(
                        Build.MODEL.lowercase(Locale.US)
                    ) &&
                        characteristics.a(
                            CameraCharacteristics.LENS_FACING
                        ) as Int == CameraCharacteristics.LENS_FACING_BACK
                )
            ) {
                quirks.add(ImageCaptureWithFlashUnderexposureQuirk())
            }
            if (result.a(
                    ImageCaptureFailWithAutoFlashQuirk::class.java,
                    ImageCaptureFailWithAutoFlashQuirk.a.contains(
                        Build.MODEL.lowercase(Locale.US)
                    ) &&
                        characteristics.a(
                            CameraCharacteristics.LENS_FACING
                        ) as Int == CameraCharacteristics.LENS_FACING_FRONT
                )
            ) {
                quirks.add(ImageCaptureFailWithAutoFlashQuirk())
            }
            if (result.a(
                    IncorrectCaptureStateQuirk::class.java,
                    characteristics.a(
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
                    ) as Int? == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                )
            ) {
                quirks.add(IncorrectCaptureStateQuirk())
            }
            // The first model that matches decides.
            var torchRequired = false
            val torchIterator = TorchFlashRequiredFor3aUpdateQuirk.b.iterator()
            while (torchIterator.hasNext()) {
                // This is an exact match against the uppercased model, so entries must be
                // uppercase.
                if (Build.MODEL.uppercase(Locale.US)
                        .equals(torchIterator.next() as String)
                ) {
                    // As in the flash prefix loop, a match on a non-front lens records false and
                    // ends the search.
                    torchRequired = characteristics.a(
                        CameraCharacteristics.LENS_FACING
                    ) as Int == CameraCharacteristics.LENS_FACING_FRONT
                    break
                }
            }
            if (result.a(
                    TorchFlashRequiredFor3aUpdateQuirk::class.java,
                    torchRequired
                )
            ) {
                // The only quirk in this later group that receives the characteristics.
                quirks.add(
                    TorchFlashRequiredFor3aUpdateQuirk(
                        characteristics
                    )
                )
            }
            // Compares Build.MANUFACTURER rather than BRAND; each manufacturer and model pair
            // matches ignoring case, any pair suffices and the lens plays no part.
            if (result.a(
                    PreviewStretchWhenVideoCaptureIsBoundQuirk::class.java,
                    "HUAWEI".equals(
                        Build.MANUFACTURER,
                        ignoreCase = true
                    ) && "HUAWEI ALE-L04".equals(
                        Build.MODEL, ignoreCase = true
                    ) ||
                        "Samsung".equals(
                            Build.MANUFACTURER,
                            ignoreCase = true
                        ) && "sm-j320f".equals(
                        Build.MODEL, ignoreCase = true
                    ) ||
                        "Samsung".equals(
                            Build.MANUFACTURER,
                            ignoreCase = true
                        ) && "sm-j700f".equals(
                        Build.MODEL, ignoreCase = true
                    ) ||
                        "Samsung".equals(
                            Build.MANUFACTURER,
                            ignoreCase = true
                        ) && "sm-j111f".equals(
                        Build.MODEL, ignoreCase = true
                    ) ||
                        "OPPO".equals(
                            Build.MANUFACTURER,
                            ignoreCase = true
                        ) && "A37F".equals(
                        Build.MODEL, ignoreCase = true
                    ) ||
                        "Samsung".equals(
                            Build.MANUFACTURER,
                            ignoreCase = true
                        ) && "sm-j510fn".equals(
                        Build.MODEL, ignoreCase = true
                    )
                )
            ) {
                quirks.add(PreviewStretchWhenVideoCaptureIsBoundQuirk())
            }
            // Every camera from that manufacturer qualifies, whatever its model or lens.
            if (result.a(
                    PreviewDelayWhenVideoCaptureIsBoundQuirk::class.java,
                    "Huawei".equals(Build.MANUFACTURER, ignoreCase = true)
                )
            ) {
                quirks.add(PreviewDelayWhenVideoCaptureIsBoundQuirk())
            }
            // If any of e, f, i or g holds, the quirk applies. Otherwise the result comes from the
            // moto e13 match, h() or Ye.a.T().
            val failsWhenVideoBound = if (!ImageCaptureFailedWhenVideoCaptureIsBoundQuirk.e() &&
                !ImageCaptureFailedWhenVideoCaptureIsBoundQuirk.f() &&
                !ImageCaptureFailedWhenVideoCaptureIsBoundQuirk.i() &&
                !ImageCaptureFailedWhenVideoCaptureIsBoundQuirk.g()
            ) {
                "pixel 4 xl".equals(Build.MODEL, ignoreCase = true)
                ("motorola".equals(
                    Build.BRAND, ignoreCase = true
                ) && "moto e13".equals(
                    Build.MODEL, ignoreCase = true
                )) || ImageCaptureFailedWhenVideoCaptureIsBoundQuirk.h() || Ye.a.T()
            } else {
                // Reached once any of the four holds; the && chain stops at the first true one, so
                // the calls after it are skipped.
                true
            }
            if (result.a(
                    ImageCaptureFailedWhenVideoCaptureIsBoundQuirk::class.java,
                    failsWhenVideoBound
                )
            ) {
                quirks.add(ImageCaptureFailedWhenVideoCaptureIsBoundQuirk())
            }
            if (result.a(
                    TemporalNoiseQuirk::class.java,
                    "Pixel 8".equals(
                        Build.MODEL, ignoreCase = true
                    ) &&
                        characteristics.a(
                            CameraCharacteristics.LENS_FACING
                        ) as Int == CameraCharacteristics.LENS_FACING_FRONT
                )
            ) {
                quirks.add(TemporalNoiseQuirk())
            }
            // SOC_MANUFACTURER exists only from API 31, so it is read only behind the version
            // guard.
            val failsForSnapshot = ImageCaptureFailedForVideoSnapshotQuirk.a.contains(
                Build.MODEL.lowercase(Locale.US)
            ) || (Build.VERSION.SDK_INT >= 31 && "Spreadtrum".equals(
                Build.SOC_MANUFACTURER,
                ignoreCase = true
            )) || Build.HARDWARE.lowercase(Locale.US).startsWith("ums") ||
                ("itel".equals(
                    Build.BRAND, ignoreCase = true
                ) && Build.HARDWARE.lowercase(Locale.US)
                    .startsWith("sp")) ||
                ("HUAWEI".equals(
                    Build.BRAND, ignoreCase = true
                ) && "FIG-LX1".equals(
                    Build.MODEL, ignoreCase = true
                ))
            if (result.a(
                    ImageCaptureFailedForVideoSnapshotQuirk::class.java,
                    failsForSnapshot
                )
            ) {
                quirks.add(ImageCaptureFailedForVideoSnapshotQuirk())
            }
            // Besides brand and model matching ignoring case, characteristics.c must equal the
            // string "1", with no case folding.
            val sessionStuck = "motorola".equals(
                Build.BRAND, ignoreCase = true
            ) && "moto e20".equals(
                Build.MODEL, ignoreCase = true
            ) && characteristics.c.equals("1")
            if (result.a(
                    CaptureSessionStuckWhenCreatingBeforeClosingCameraQuirk::class.java,
                    sessionStuck
                )
            ) {
                quirks.add(CaptureSessionStuckWhenCreatingBeforeClosingCameraQuirk())
            }
            // Matches on Build.DEVICE rather than MODEL, ignoring case, with no lens condition.
            val abnormalStream = "samsung".equals(
                Build.BRAND, ignoreCase = true
            ) && Build.DEVICE.equals("m55xq", ignoreCase = true)
            if (result.a(
                    AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk::class.java,
                    abnormalStream
                )
            ) {
                quirks.add(AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk())
            }
            // Quirks keep the order in which they were checked and are logged at debug.
            val cameraQuirks = L0_2(
                quirks
            )
            // The line is written on every call, even when no quirk was added.
            logDebug("CameraQuirks", "camera2 CameraQuirks = " + L0_2.d(cameraQuirks))
            return cameraQuirks
        }

        /**
         * The encoder may be null and is passed to serializer.b unchanged; it is not used after
         * that lookup.
         */
        @JvmStatic
        fun serializerOrThrow(
            serializer: Wc.b_2,
            encoder: Yc.w_2?,
            value: Any
        ): KSerializer<*> {
            // The registered serializer is returned as soon as one is found. Otherwise Wc.Y_2.i
            // reports the class; the NullPointerException is reached only if that call returns.
            val polymorphicSerializer = serializer.b(
                encoder,
                value
            )
            if (polymorphicSerializer != null) {
                return polymorphicSerializer
            }
            val kClass = value::class
            // Only the class name and baseClass are passed on; value itself is not.
            val baseClass = serializer.c()
            // simpleName is null for anonymous classes, so toString supplies the name instead.
            val simpleName = kClass.simpleName
            Wc.Y_2.i(simpleName ?: kClass.toString(), baseClass)
            throw NullPointerException()
        }

        /**
         * Resolves the given tables through the tracker, builds a flow from the result, merges in
         * a second source when the tracker has a client, and wraps the outcome with the database
         * and mapper.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun createTableFlow(
            database: RoomDatabase,
            tableNames: Array<String>,
            mapper: Function1<Any?, Any?>
        ): InvalidationFlow {
            val invalidationTracker = database.invalidationTracker
            // The copy keeps table resolution from touching the caller's array.
            val tables = Arrays.copyOf(
                tableNames,
                tableNames.size
            )
            val implementation = invalidationTracker.c
            // Receives the copied array; its result supplies both the name array g and the int
            // array h used below.
            val resolved = implementation.g(tables)
            // These casts are unchecked, as the annotation allows; a value of another type fails
            // here with ClassCastException.
            val resolvedTableNames = resolved.g as Array<String>
            val tableIds = resolved.h as IntArray
            var multiInstanceFlow: Ic.w_2? = null
            val trackerFlow = Ic.j(
                g0_2(implementation, tableIds, resolvedTableNames, null)
            )
            val client = invalidationTracker.i
            // The multi-instance source exists only when the tracker has a client.
            if (client != null) {
                // Built from the same resolved names as trackerFlow, so both sources cover the
                // same tables.
                multiInstanceFlow = Ic.w_2(client.h, resolvedTableNames, 4)
            }
            // With a multi-instance client both invalidation sources are merged.
            val flow = if (multiInstanceFlow != null) {
                Jc.q_2(
                    Bc.q_2(
                        arrayOf(
                            trackerFlow,
                            multiInstanceFlow
                        ), 2
                    ),
                    EmptyCoroutineContext, -2, Hc.a.SUSPEND
                )
            } else {
                trackerFlow
            }
            // Either branch's flow goes through Ic.N_2.d with -1 before wrapping, so the wrapper
            // gets the same kind of flow whether or not a client exists.
            return InvalidationFlow(
                Ic.N_2.d(
                    flow, -1
                ), database, mapper
            )
        }

        /**
         * Each accepted value maps to its count of trailing zero bits, so results run 0 to 9 with
         * no gaps and 512 gives 9.
         */
        @JvmStatic
        fun typeToIndex(type: Int): Int {
            // Only single flags 1 through 512 are accepted, each mapped to its bit index (64 gives
            // 6). Zero, combined flags such as 3, and anything larger throw
            // IllegalArgumentException.
            return when (type) {
                1 -> 0
                2 -> 1
                4 -> 2
                8 -> 3
                16 -> 4
                32 -> 5
                64 -> 6
                128 -> 7
                256 -> 8
                512 -> 9
                else -> throw IllegalArgumentException(MathUtils.appendNumber(type, "type needs to be >= FIRST and <= LAST, type="))
            }
        }

        /**
         * joinToString renders each element with toString, so a null element becomes "null". The
         * joined text passes through Cc.m_2.F before "}," is appended, so that suffix never goes
         * through the call.
         */
        @JvmStatic
        fun formatCollection(collection: Collection<*>): String {
            // A non-empty collection puts each element on its own line; for example, [a, b]
            // becomes "\na,\nb\n" before formatting, with "}," appended. An empty collection gives
            // " }".
            return if (collection.isNotEmpty()) Cc.m_2.F(
                collection.joinToString(",\n", "\n", "\n")
            ) + "}," else " }"
        }
    }
}
