package app.utils

import H.I0_2
import H.J0_2
import H.L0_2
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EdgeEffect
import android.widget.TextView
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
import app.analytics.AnalyticsEvent
import app.capability.CapabilityProvider
import app.capability.NlpManager
import app.events.SearchEvent
import logging.Logger2
import app.overlay.OverlayState
import app.overlaymanager.OverlayManager
import app.flow.internal.InvalidationFlow
import app.search.config2.SearchPrefs
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow
import com.xiaomi.onetrack.MathUtils
import kotlinx.serialization.KSerializer
import miuix.appcompat.app.k_2
import miuix.appcompat.app.p_2
import java.io.ByteArrayInputStream
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.cert.CertPath
import java.security.cert.CertPathValidator
import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.PKIXCertPathValidatorResult
import java.security.cert.PKIXParameters
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate
import java.security.interfaces.ECPublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.Arrays
import java.util.Base64
import java.util.Locale
import java.util.concurrent.ExecutionException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyAgreement
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

abstract class CommonUtils() {

    /**
     * The Int is ignored; this behaves exactly like the no-argument constructor.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(ignored: Int) : this()

    abstract fun areItemsTheSame(first: Any?, second: Any?): Boolean
    abstract fun getVersion(): VersionInfo
    abstract fun getItemViewType(item: Any?): Int

    companion object {
        /**
         * Filled lazily by isExtenderVersionAtLeast under the class lock. Being volatile, the
         * unlocked first read sees a fully constructed instance.
         */
        @Volatile
        @JvmField
        var sInstance: CommonUtils? = null

        @JvmField
        var logLevel = 3 // Default to DEBUG

        @JvmField
        var dialog: p_2? = null

        // Runs every collected cleanup; later failures are attached to the first one as suppressed.
        @JvmStatic
        suspend fun forEachSuspend(items: List<*>, initializer: h1.y_2) {
            // The initializer is expected to fill cleanUps; if it adds nothing, the method returns
            // without running anything.
            val cleanUps = ArrayList<suspend () -> Any?>()
            initializer.a(h1.g_2(items, cleanUps, null))
            var failure: Throwable? = null
            // Cleanups run in insertion order and every one runs even after an earlier one throws.
            for (cleanUp in cleanUps) {
                try {
                    cleanUp()
                } catch (e: Throwable) {
                    if (failure == null) {
                        failure = e
                    } else {
                        failure.addSuppressed(e)
                    }
                }
            }
            if (failure != null) {
                throw failure
            }
        }

        @JvmStatic
        fun isLoggable(level: Int, tag: String): Boolean {
            // A level passes when it is at or above logLevel; otherwise the tag's system log
            // setting decides. With the default 3 (DEBUG), DEBUG, INFO, WARN and ERROR always
            // pass. Because of the short circuit, Log.isLoggable runs only for levels below
            // logLevel, and on API 25 and lower it throws for tags longer than 23 characters.
            return logLevel <= level || Log.isLoggable(tag, level)
        }

        @JvmStatic
        fun logDebug(tag: String, msg: String) {
            if (isLoggable(Log.DEBUG, tag)) {
                Log.d(tag, msg)
            }
        }

        @JvmStatic
        fun logDebugWithThrowable(tag: String, msg: String, throwable: Throwable) {
            if (isLoggable(Log.DEBUG, tag)) {
                Log.d(tag, msg, throwable)
            }
        }

        @JvmStatic
        fun logError(tag: String, msg: String) {
            if (isLoggable(Log.ERROR, tag)) {
                Log.e(tag, msg)
            }
        }

        @JvmStatic
        fun logErrorWithThrowable(tag: String, msg: String, throwable: Throwable) {
            if (isLoggable(Log.ERROR, tag)) {
                Log.e(tag, msg, throwable)
            }
        }

        @JvmStatic
        fun logInfo(tag: String, msg: String) {
            if (isLoggable(Log.INFO, tag)) {
                Log.i(tag, msg)
            }
        }

        @JvmStatic
        fun logWarn(tag: String, msg: String) {
            if (isLoggable(Log.WARN, tag)) {
                Log.w(tag, msg)
            }
        }

        @JvmStatic
        fun logWarnWithThrowable(tag: String, msg: String, throwable: Throwable) {
            if (isLoggable(Log.WARN, tag)) {
                Log.w(tag, msg, throwable)
            }
        }

        @JvmStatic
        fun walkParents(inputConnection: InputConnection?, editorInfo: EditorInfo, textView: TextView) {
            if (inputConnection != null && editorInfo.hintText == null) {
                // Walks up the ancestors; nothing is read from them.
                var current = textView.parent
                // The walk stops at the first parent that is not a View, such as the view root, or
                // at null.
                while (current is View) {
                    current = current.parent
                }
            }
        }

        @JvmStatic
        fun onPullDistance(edgeEffect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            // From API 31 the value returned by c1.c_2.c is passed back; below it the whole delta
            // is reported as consumed.
            return if (Build.VERSION.SDK_INT >= 31) {
                c1.c_2.c(edgeEffect, deltaDistance, displacement)
            } else {
                c1.b_2.a(edgeEffect, deltaDistance, displacement)
                deltaDistance
            }
        }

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
         * True when the strings are equal, or when current is one balanced parenthesised group
         * whose trimmed inside equals secondParameter. For example, "( abc )" matches "abc",
         * "((abc))" matches "(abc)" but not "abc", and "()" matches "".
         */
        @JvmStatic
        fun matchesWrapped(current: String, secondParameter: String?): Boolean {
            if (current == secondParameter) return true
            if (current.isEmpty()) return false
            var nestingDepth = 0
            for (i in current.indices) {
                val c = current[i]
                // Anything not starting with '(' can only match through the equality check above.
                if (i == 0 && c != '(') return false
                if (c == '(') {
                    nestingDepth++
                } else if (c == ')') {
                    nestingDepth--
                    if (nestingDepth == 0 && i != current.lastIndex) {
                        return false
                    }
                }
            }
            // A leftover depth, as in "(abc", is unbalanced and never matches.
            return if (nestingDepth != 0) {
                false
            } else {
                current.substring(1, current.lastIndex).trim() == secondParameter
            }
        }

        /**
         * A single element is its own whole context, so removing its key leaves the empty context.
         */
        @JvmStatic
        fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext =
            if (element.key == key) EmptyCoroutineContext else element

        @JvmStatic
        fun plus(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext =
            T3.a.q(element, context)

        @JvmStatic
        fun getElementOrNull(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? =
            if (element.key == key) element else null

        @JvmStatic
        fun fold(
            element: CoroutineContext.Element,
            initial: Any?,
            operation: Function2<Any?, CoroutineContext.Element, Any?>
        ): Any? {
            // With only one element the operation is applied exactly once.
            return operation.invoke(initial, element)
        }

        @JvmStatic
        fun trackTabRefresh(action: Int, channelType: String) {
            // The cast requires params to be a HashMap; any other map type throws
            // ClassCastException.
            val event: AnalyticsEvent = SearchEvent("tab_refresh")
            (event.params as HashMap<String, Any>)["action"] = action
            event.addParam("channel_type", channelType)
            event.report()
        }

        @JvmStatic
        fun checkPermission2(context: Context, scope: Int, packageName: String): Int {
            val extras = Bundle().apply {
                putInt("Capability", 5000)
                putInt("scope", scope)
            }
            // -1002 is returned when the provider call throws, returns null or has no "Status"
            // entry. The result is logged at debug in every case.
            var status = -1002
            try {
                context.contentResolver.call(CapabilityProvider.CONTENT_URI, "check_permission", packageName, extras)?.let {
                    status = it.getInt("Status", -1002)
                }
            } catch (e: Exception) {
                Logger2.error("qsb.NLPManager", "checkPermission() ", e)
            }
            Logger2.debug("qsb.NLPManager", "checkPermission pkg = $packageName,sco=$scope,state = $status")
            return status
        }

        @JvmStatic
        fun initCapability2(context: Context, scope: Int, packageName: String): Int {
            val extras = Bundle().apply {
                putInt("scope", scope)
            }
            // Same default and fallback as checkPermission2, but no "Capability" extra is sent.
            var status = -1002
            try {
                context.contentResolver.call(CapabilityProvider.CONTENT_URI, "init_nls", packageName, extras)?.let {
                    status = it.getInt("Status", -1002)
                }
            } catch (e: Exception) {
                Logger2.error("qsb.NLPManager", "initCapability() ", e)
            }
            return status
        }

        @JvmStatic
        fun isExtenderVersionAtLeast(aiCapabilityVersion: VersionInfo): Boolean {
            // Double-checked locking: the extender is chosen once, and a missing VersionedExtender
            // class falls back to FallbackExtender; either choice is cached, so the lookup never
            // repeats.
            val extender = sInstance ?: synchronized(CommonUtils::class.java) {
                sInstance ?: try {
                    val instance = VersionedExtender()
                    sInstance = instance
                    instance
                } catch (e: NoClassDefFoundError) {
                    logDebug("ExtenderVersion", "No versioning extender found. Falling back to default.")
                    val instance = FallbackExtender()
                    sInstance = instance
                    instance
                }
            }
            // Major decides when it differs; otherwise minor must be at least the required one.
            // With 2.1, a requirement of 1.9 is met, 2.3 is not, and 2.1 is.
            val mVersion = extender.getVersion()
            if (mVersion.major != aiCapabilityVersion.major) {
                return mVersion.major > aiCapabilityVersion.major
            }
            return mVersion.minor >= aiCapabilityVersion.minor
        }

        @JvmStatic
        fun isLocalRagEnabled(): Boolean {
            // True only in search mode 2 with NlpManager enabled and its version satisfied,
            // isLocalRagPermissionOn false, "local_rag_permission_negative" not set, and the
            // setting switch on, which defaults to true.
            if (SearchPrefs.getSearchMode() == 2) {
                val nlpManager = NlpManager
                if (nlpManager.isEnabled() && nlpManager.isAicrVersionSatisfied()) {
                    if (!SearchPrefs.isLocalRagPermissionOn() && !(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean("local_rag_permission_negative", false) && SearchPrefs.getSwitch("local_rag_setting_switch", true)) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun isSupportCapability2(context: Context, scope: Int, packageName: String): Int {
            // -2002 is returned without calling the provider when the package lookup throws, and
            // also when the call fails, returns null or has no "Status" entry.
            var status = -2002
            try {
                context.packageManager.getPackageInfo("com.xiaomi.aicr", 0)
            } catch (e: Exception) {
                return status
            }
            // The logged time covers only the provider call, not the package lookup.
            val startTime = System.currentTimeMillis()
            val extras = Bundle().apply {
                putInt("Capability", 5000)
                putInt("scope", scope)
            }
            try {
                context.contentResolver.call(CapabilityProvider.CONTENT_URI, "is_support", packageName, extras)?.let {
                    status = it.getInt("Status", -2002)
                    Logger2.debug("qsb.NLPManager", "检查相册NLP支持情况： ${it.getInt("1")}")
                }
            } catch (e: Exception) {
                Logger2.info("qsb.NLPManager", "isSupportCapability() " + e.message)
            }
            Logger2.debug("qsb.NLPManager", "初始化耗时：${System.currentTimeMillis() - startTime}")
            return status
        }

        @JvmStatic
        fun clearViewTags(view: View) {
            val children = com.bumptech.glide.d_2.y(Z0.V_2(view, null))
            while (children.hasNext()) {
                val child = children.next() as View
                // A missing holder is created and attached, so after the loop every child carries
                // one.
                var viewTagHolder = child.getTag(R.id.cache_view_holder) as d1.a?
                if (viewTagHolder == null) {
                    viewTagHolder = d1.a()
                    child.setTag(R.id.cache_view_holder, viewTagHolder)
                }
                val items = viewTagHolder.a
                val lastIndex = items.lastIndex

                // A holder that still has entries is not expected here and fails.
                if (-1 < lastIndex) {
                    a0.p_2.v(items[lastIndex])
                    throw NullPointerException()
                }
            }
        }

        @JvmStatic
        fun showConfirmDialog(context: Context, listener: Function1<Boolean, Unit>) {
            val window = OverlayManager.getInstance().overlayWindow as SearchOverlayWindow?
            val isActivity = context is Activity

            // A null overlay window makes the comparison null == false, which is false, so a
            // non-Activity context returns here only when a window exists and is not shown.
            if (!isActivity && window?.isShowing(OverlayState.SHOWN) == false) {
                return
            }

            // Only one confirm dialog at a time; a new request is dropped while the stored one is
            // showing.
            val currentDialog: Dialog? = dialog
            if (currentDialog != null && currentDialog.isShowing) {
                return
            }

            // A destroyed or finishing Activity cannot host a dialog, so the request is dropped.
            val activityContext = context as? Activity
            if (activityContext != null && activityContext.isDestroyed) {
                return
            }

            val activity = context as? Activity
            if (activity != null && activity.isFinishing) {
                return
            }

            val builder = k_2(context).apply {
                r(R.string.title_confirm)
                g(R.string.content_confirm)
                n(R.string.btn_confirm) { _, _ -> listener.invoke(true) }
                j(R.string.btn_cancel) { _, _ -> listener.invoke(false) }
                l { }
                c(false)
            }
            val builderDialog = builder.a()
            builderDialog.show()

            // The reference is kept only after show, so a dialog that failed to show is never
            // treated as the current one.
            dialog = builderDialog
        }

        @JvmStatic
        fun dpToPxFloat(dp: Float): Float {
            // This uses the system density rather than a context's resources. For example, 10dp at
            // density 2.75 gives 27.5 pixels.
            return dp * Resources.getSystem().displayMetrics.density
        }

        @JvmStatic
        fun dpToPx(dp: Int): Int {
            // toInt truncates, so 10dp at density 2.75 gives 27, not 28.
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }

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
            val quirks = ArrayList<Any>()
            if (result.a(
                    AeFpsRangeLegacyQuirk::class.java,
                    characteristics.a(
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
                    ) as Int? == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                )
            ) {
                quirks.add(AeFpsRangeLegacyQuirk(characteristics))
            }
            characteristics.a(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
            if (result.a(
                    AspectRatioLegacyApi21Quirk::class.java,
                    false
                )
            ) {
                quirks.add(AspectRatioLegacyApi21Quirk())
            }
            if (result.a(
                    JpegHalCorruptImageQuirk::class.java,
                    JpegHalCorruptImageQuirk.a.contains(Build.DEVICE.lowercase(Locale.US))
                )
            ) {
                quirks.add(JpegHalCorruptImageQuirk())
            }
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
                quirks.add(
                    TorchFlashRequiredFor3aUpdateQuirk(
                        characteristics
                    )
                )
            }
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
            logDebug("CameraQuirks", "camera2 CameraQuirks = " + L0_2.d(cameraQuirks))
            return cameraQuirks
        }

        @JvmStatic
        @Throws(
            InvalidAlgorithmParameterException::class,
            NoSuchAlgorithmException::class,
            CertificateException::class
        )
        fun getVerifiedEcPublicKey(
            intermediateCertPem: String,
            leafCertPem: String
        ): ECPublicKey {
            // The root certificate is built in; the chain is checked as root against itself, then
            // intermediate against root, then leaf against intermediate, and any failed step
            // throws CertificateException before PKIX validation runs.
            val rootCert = parseCertificate("MIICyzCCAnGgAwIBAgIUNNLPi_osWCRdGlzp0nbncsqmGl4wCgYIKoZIzj0EAwIwfTELMAkGA1UEBhMCQ04xEDAOBgNVBAgMB0JlaWppbmcxEDAOBgNVBAcMB0JlaWppbmcxFDASBgNVBAoMC1hpYW9taSBJbmMuMRIwEAYDVQQLDAlYaWFvbWkgQ0ExIDAeBgNVBAMMF1hpYW9taSBSb290IENBKEVDLVAyNTYpMCAXDTI0MDUwODA4NDE0M1oYDzIwNTQwNTAxMDg0MTQzWjB9MQswCQYDVQQGEwJDTjEQMA4GA1UECAwHQmVpamluZzEQMA4GA1UEBwwHQmVpamluZzEUMBIGA1UECgwLWGlhb21pIEluYy4xEjAQBgNVBAsMCVhpYW9taSBDQTEgMB4GA1UEAwwXWGlhb21pIFJvb3QgQ0EoRUMtUDI1NikwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATRhXriJjvqDmWKyhsBqWYCoVqQ_kmEkkMoypg8_vHJ_sHdBR8a_C6HTI1NPcus41VRiAT5qTuArWd0Fn95ghQ9o4HMMIHJMA8GA1UdEwEB_wQFMAMBAf8wDgYDVR0PAQH_BAQDAgGmMB0GA1UdDgQWBBRCQv--O82EYMaLtXIXrG6X4CmizTBHBggrBgEFBQcBAQQ7MDkwNwYIKwYBBQUHMAKGK2h0dHA6Ly9jYS5taW9mZmljZS5jbi9taXBob25lLWRhdGEvcm9vdC5wZW0wPgYDVR0fBDcwNTAzoDGgL4YtaHR0cDovL2NhLm1pb2ZmaWNlLmNuL21pcGhvbmUtY2FkYXRhL3Jvb3QuY3JsMAoGCCqGSM49BAMCA0gAMEUCIDdOj5IPEY8D8ZHMdv7KvJmT8Kd7MtvBVuHu_aMXQ0n_AiEAipSE3pUQaTBISLgTmAZxpdRDNuOGpGXZmAAeNlpsSgw=")
            val intermediateCert = parseCertificate(intermediateCertPem)
            val leafCert = parseCertificate(leafCertPem)
            // Checking the root against its own public key first means a damaged or
            // non-self-signed built-in root fails here rather than later.
            verifyCertificateSignature(
                rootCert,
                rootCert
            )
            verifyCertificateSignature(intermediateCert, rootCert)
            verifyCertificateSignature(leafCert, intermediateCert)
            // The list order is leaf, intermediate, root, which is the target-first order CertPath
            // expects.
            val arrayList =
                ArrayList<X509Certificate>()
            arrayList.add(leafCert)
            arrayList.add(intermediateCert)
            arrayList.add(rootCert)
            val pKIXParameters =
                PKIXParameters(
                    setOf(
                        TrustAnchor(
                            MathUtils.pick(
                                1,
                                arrayList
                            ) as X509Certificate, null
                        )
                    )
                )
            // With revocation checking off, validation never needs revocation data to be
            // reachable; only signatures, validity dates and extensions are checked.
            pKIXParameters.isRevocationEnabled = false
            // subList drops the last element, so for the three-certificate list the path is leaf
            // and intermediate only; the trust anchor is passed separately in the parameters.
            val generateCertPath: CertPath = CertificateFactory
                .getInstance("X.509")
                .generateCertPath(arrayList.subList(0, arrayList.size - 1))
            val instance: CertPathValidator =
                CertPathValidator.getInstance("PKIX")
            try {
                instance.validate(
                    generateCertPath,
                    pKIXParameters
                ) as PKIXCertPathValidatorResult?
            } catch (e: CertPathValidatorException) {
                Log.e(
                    "Mipcckeymanager",
                    "Failed to verify drasatia certificate chain" + e.message
                )
                throw SecurityException(
                    "Certificate validation failed",
                    e
                )
            }
            // The key is returned only after validation succeeds, and only an EC key is accepted;
            // any other key type throws IllegalArgumentException.
            val publicKey = leafCert.publicKey
            if (publicKey is ECPublicKey) {
                return publicKey
            }
            throw IllegalArgumentException("public key in not ECC type")
        }

        @JvmStatic
        @Throws(
            InvalidKeyException::class,
            NoSuchPaddingException::class,
            BadPaddingException::class,
            NoSuchAlgorithmException::class,
            IllegalBlockSizeException::class,
            InvalidAlgorithmParameterException::class
        )
        /**
         * encData is laid out as a 12-byte IV followed by ciphertext with its 16-byte GCM tag at
         * the end. For example, 40 input bytes give a 12-byte IV, 28 cipher bytes and 12 plaintext
         * bytes. Input shorter than 12 bytes fails with NegativeArraySizeException when the buffer
         * is allocated.
         */
        fun decryptAesGcm(aesKey: ByteArray, encData: ByteArray): String {
            val iv =
                ByteArray(12)
            val cipherText = ByteArray(encData.size - 12)
            System.arraycopy(
                encData,
                0,
                iv,
                0,
                12
            )
            System.arraycopy(
                encData,
                12,
                cipherText,
                0,
                encData.size - 12
            )
            // aesKey must be 16, 24 or 32 bytes, or init throws InvalidKeyException.
            val secretKeySpec =
                SecretKeySpec(
                    aesKey,
                    "AES"
                )
            val instance: Cipher =
                Cipher.getInstance(
                    "AES/GCM/NoPadding"
                )
            // Mode 2 is Cipher.DECRYPT_MODE, and the 128-bit tag length must match the one used
            // when encrypting. A tag mismatch throws AEADBadTagException, a BadPaddingException,
            // and no plaintext is returned.
            instance.init(
                2,
                secretKeySpec,
                GCMParameterSpec(
                    128,
                    iv
                )
            )
            val doFinal = instance.doFinal(cipherText)
            String(doFinal)
            // Kotlin's String(ByteArray) decodes as UTF-8, whatever the platform default charset
            // is.
            return String(doFinal)
        }

        @JvmStatic
        @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
        fun decodePublicKey(publicKey: String): PublicKey {
            return KeyFactory
                .getInstance("EC")
                .generatePublic(
                    X509EncodedKeySpec(
                        Base64.getUrlDecoder()
                            .decode(publicKey)
                    )
                )
        }

        @JvmStatic
        @Throws(CertificateException::class)
        fun parseCertificate(certPEM: String): X509Certificate {
            // Strips the PEM armour and all whitespace, so both single-line and wrapped input are
            // accepted.
            val cleanPEM =
                certPEM.replace(
                    "-----BEGIN CERTIFICATE-----", ""
                ).replace(
                    "-----END CERTIFICATE-----", ""
                ).replace("\\s".toRegex(), "")
            // The decoder is the URL-safe one, so the body must use '-' and '_'; '+' or '/' throws
            // IllegalArgumentException rather than CertificateException.
            val decode = Base64.getUrlDecoder()
                .decode(cleanPEM)
            return CertificateFactory.getInstance("X.509").generateCertificate(
                ByteArrayInputStream(decode)
            ) as X509Certificate
        }

        @JvmStatic
        @Throws(CertificateException::class)
        fun verifyCertificateSignature(
            certToVerify: X509Certificate,
            issuerCert: X509Certificate
        ) {
            // Any verify failure, whether a wrong key, a bad signature or an unsupported
            // algorithm, is rethrown as CertificateException naming the issuer subject, with the
            // cause kept.
            try {
                certToVerify.verify(
                    issuerCert.publicKey
                )
            } catch (e: Exception) {
                throw CertificateException(
                    String.format(
                        "Certificate signature verification failed (issued by: %s)",
                        issuerCert.subjectDN
                    ),
                    e
                )
            }
        }

        @JvmStatic
        @Throws(
            InvalidKeyException::class,
            NoSuchAlgorithmException::class
        )
        /**
         * Both keys must be EC keys on the same curve, or init or doPhase throws
         * InvalidKeyException.
         */
        fun deriveEcdhSecret(
            privateKey: PrivateKey,
            publicKey: PublicKey
        ): ByteArray {
            val instance: KeyAgreement = KeyAgreement.getInstance("ECDH")
            instance.init(privateKey)
            // With two parties the single doPhase is the last phase, hence true.
            instance.doPhase(
                publicKey,
                true
            )
            // The raw agreement output is returned; no key derivation is applied here.
            return instance.generateSecret()
        }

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
            val baseClass = serializer.c()
            // simpleName is null for anonymous classes, so toString supplies the name instead.
            val simpleName = kClass.simpleName
            Wc.Y_2.i(simpleName ?: kClass.toString(), baseClass)
            throw NullPointerException()
        }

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
            val resolved = implementation.g(tables)
            val resolvedTableNames = resolved.g as Array<String>
            val tableIds = resolved.h as IntArray
            var multiInstanceFlow: Ic.w_2? = null
            val trackerFlow = Ic.j(
                g0_2(implementation, tableIds, resolvedTableNames, null)
            )
            val client = invalidationTracker.i
            // The multi-instance source exists only when the tracker has a client.
            if (client != null) {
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
            return InvalidationFlow(
                Ic.N_2.d(
                    flow, -1
                ), database, mapper
            )
        }

        @JvmStatic
        fun formatCollection(collection: Collection<*>): String {
            // A non-empty collection puts each element on its own line; for example, [a, b]
            // becomes "\na,\nb\n" before formatting, with "}," appended. An empty collection gives
            // " }".
            return if (collection.isNotEmpty()) Cc.m_2.F(
                collection.joinToString(",\n", "\n", "\n")
            ) + "}," else " }"
        }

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
    }
}
