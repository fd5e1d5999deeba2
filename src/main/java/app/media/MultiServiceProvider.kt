/*
 * Brings several small services together: MultiServiceProvider implements many unrelated
 * interfaces, mostly with fixed answers, and its companion holds standalone helpers. Instance
 * members keep no state besides kind and need no call order. Only getValue reads kind, to choose
 * which stored value to return. The companion holds a binary search over sorted newline-separated
 * rules, click reporting, default gradient settings, and two animation helpers gated by feature
 * level and SDK level. animateView builds its property names through propertyName.
 */
package app.media

import app.cache.base.AlgorithmResultClickEvent
import app.cache.base.ClickEventTask
import app.flags.FlagValueSupplier
import app.flags.CardCache
import app.gradient.GradientKeyframe
import app.gradient.GradientParser
import capture.ExecuteContinuation
import capture.SampleData
import capture.SampleFlag
import capture.SampleLevel
import capture.SampleState
import com.mi.ai.search.business.answers.AnimationConfig
import com.mi.ai.search.business.answers.AnimationKind
import com.mi.ai.search.business.answers.DeviceFeatureLevel
import com.mi.appfinder.common.bean.ISort
import device.DeviceVersionInfo
import io.branch.search.sesame_lite.internal.ContactActionsCursor
import io.objectbox.BoxStore
import io.objectbox.Cursor
import io.objectbox.Transaction
import java.nio.charset.StandardCharsets
import java.util.ArrayDeque
import org.json.JSONObject
import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.content.Context
import android.hardware.camera2.CaptureResult
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.LifecycleListener
import com.google.android.gms.internal.measurement.I3_2
import com.google.android.gms.internal.measurement.K3_2
import com.google.android.gms.internal.measurement.L2_2
import com.google.android.gms.internal.measurement.N2_2
import com.google.gson.internal.ObjectConstructor
import app.gradient.DeferrableSurfaceCloser
import app.gradient.GradientStopsInterpolator

/**
 * Most members return fixed values whatever `kind` is. Only getValue reads `kind`.
 */
class MultiServiceProvider(val kind: Int) : GradientParser, ExecuteContinuation, entity.EntityFactory, registry.ModuleRegistrar, Lifecycle, ObjectConstructor<Any>, failure.ThrowableHandler, modules.ResultProvider, CardCache {

    override fun getDefaultPriority(): SampleData = SampleData.EMPTY
    override fun getVersion(): Int = 1
    /**
     * Each call returns a new, empty ArrayDeque, so callers never share one instance.
     */
    override fun construct(): Any = ArrayDeque<Any?>()
    /**
     * A timeout of -1 is returned the same way for every kind.
     */
    override fun getTimeout(): Long = -1L

    /**
     * The JSON config is not read; every parse returns the same defaults that
     * createDefaultSettings builds.
     */
    override fun parse(db: FlagValueSupplier, cfg: JSONObject): GradientKeyframe = createDefaultSettings(db)
    /**
     * The listener is started at once when it is added, and nothing is kept, which is why
     * removeListener has nothing to undo.
     */
    override fun addListener(listener: LifecycleListener) = listener.onStart()
    override fun removeListener(listener: LifecycleListener) {}
    override fun release(value: Any?) {}
    override fun getNetworkType(): SampleState = SampleState.UNKNOWN

    /**
     * The remote version is looked up with false when a local version exists and with true when
     * the local version is 0.
     */
    override fun resolveVersionStatus(context: Context, name: String, helper: modules.ContextHelper): selection.ResolveResult {
        val result = selection.ResolveResult()
        val localVersion = helper.getLocalVersion(context, name)
        result.localVersion = localVersion

        val activeVersion = if (localVersion != 0) {
            helper.getRemoteVersion(context, name, false).also { result.remoteVersion = it }
        } else {
            helper.getRemoteVersion(context, name, true).also { result.remoteVersion = it }
        }

        // When both local and remote versions are 0, status is 0. Otherwise the local version (0
        // if absent) is compared with the remote one: local 5 and remote 5 gives -1; local 3 and
        // remote 5 gives 1; local 0 and remote 2 gives 1.
        var activeVersionValue = 0
        if (result.localVersion == 0) {
            if (activeVersion == 0) {
                result.status = 0
                return result
            }
        } else {
            activeVersionValue = result.localVersion
        }
        result.status = if (activeVersionValue >= activeVersion) -1 else 1

        return result
    }

    /**
     * Nothing is ever returned; the wrapper itself is thrown.
     */
    override fun throwUnchecked(holder: failure.ThrowableWrapper): Any? = throw holder

    /**
     * Each call wraps the given transaction, native pointer and store in a new
     * ContactActionsCursor.
     */
    override fun createCursor(transaction: Transaction, pointer: Long, boxStore: BoxStore): Cursor<*> = ContactActionsCursor(transaction, pointer, boxStore)

    override fun getStatus(): SampleFlag = SampleFlag.UNKNOWN
    override fun getCaptureResult(): CaptureResult? = null
    override fun getState(): SampleLevel = SampleLevel.UNKNOWN

    /**
     * Every branch first calls get on its holder and then reads one value. Kinds 23, 24 and 26
     * narrow a Long to Int, 25 and 28 return the Long as it is, 27 returns a Double, and any other
     * kind returns a String.
     */
    override fun getValue(): Any? {
        return when (kind) {
    
            23 -> {
                L2_2.h.get()
                (N2_2.P.a() as Long).toInt()
            }
    
            24 -> {
                L2_2.h.get()
                (N2_2.N.a() as Long).toInt()
            }
    
            25 -> {
                L2_2.h.get()
                N2_2.g.a() as Long
            }
    
            26 -> {
                L2_2.h.get()
                (N2_2.T.a() as Long).toInt()
            }
    
            27 -> {
                I3_2.h.get()
                K3_2.b.a() as Double
            }
    
            28 -> {
                L2_2.h.get()
                N2_2.E.a() as Long
            }
    
            else -> {
                L2_2.h.get()
                N2_2.X.a() as String
            }
        }
    }

    companion object {
        // Binary search over the newline-separated rules in [array] for the labels starting at [labelIndex].
        fun findSuffixRule(array: ByteArray, labels: Array<ByteArray>, labelIndex: Int): String? {
            var low = 0
            var high = array.size
            while (low < high) {
                // Move back to the start of the line around the midpoint
                var mid = (low + high) / 2
                // The midpoint walks back to the previous newline, or to -1 before the first line,
                // so comparison always begins at a line start.
                while (mid > -1 && array[mid] != '\n'.code.toByte()) {
                    mid--
                }
                val lineStart = mid + 1

                // The scan starts one byte past lineStart, so each line is taken to hold at least
                // one byte before its newline.
                var end = 1
                while (array[lineStart + end] != '\n'.code.toByte()) {
                    end++
                }
                val lineEnd = lineStart + end
                val lineLength = lineEnd - lineStart

                var currentLabel = labelIndex
                var expectDot = false
                var labelByte = 0
                var lineByte = 0
                var compareResult: Int

                while (true) {
                    val byte0: Int
                    // After a label ends, one dot is compared before the next label's bytes.
                    // labelByte is set to -1 so the increment that follows brings it back to 0.
                    if (expectDot) {
                        byte0 = '.'.code
                        expectDot = false
                    } else {
                        // Both sides are masked with 0xff, so bytes compare as unsigned values.
                        byte0 = labels[currentLabel][labelByte].toInt() and 0xff
                    }
                    val byte1 = array[lineStart + lineByte].toInt() and 0xff
                    compareResult = byte0 - byte1
                    if (compareResult != 0) break

                    lineByte++
                    labelByte++

                    if (lineByte == lineLength) break

                    if (labels[currentLabel].size != labelByte) continue

                    if (currentLabel == labels.size - 1) break

                    currentLabel++
                    expectDot = true
                    labelByte = -1
                }

                // A positive result means the labels sort after this line, so the search continues
                // past lineEnd. A negative result moves high down to the line start.
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        low = lineEnd + 1
                        continue
                    }
                    // For a shared prefix, the bytes left on each side decide the outcome. For
                    // labels ["b","c"] and the line "b.c", both have 0 left, so "b.c" is returned.
                    // With more label bytes left the search goes right; with fewer it goes left.
                    val lineBytesLeft = lineLength - lineByte
                    var labelBytesLeft = labels[currentLabel].size - labelByte
                    for (k in currentLabel + 1 until labels.size) {
                        labelBytesLeft += labels[k].size
                    }
                    if (labelBytesLeft >= lineBytesLeft) {
                        if (labelBytesLeft <= lineBytesLeft) {
                            return String(array, lineStart, lineLength, StandardCharsets.UTF_8)
                        }
                        low = lineEnd + 1
                        continue
                    }
                }
                high = mid
            }
            return null
        }

        /**
         * A null packageName is sent as an empty string, and every click carries the shared
         * counter from AlgorithmResultClickEvent.
         */
        fun reportClick(source: String, content: String, packageName: String? = "", sort: ISort?, query: String, cardPosition: String, clickItemPosition: String, bestMatchType: String = "") {
            AlgorithmResultClickEvent().post(ClickEventTask(
                    content, query, source, packageName ?: "", AlgorithmResultClickEvent.sharedCounter, sort, clickItemPosition, cardPosition, bestMatchType
                )
            )
        }

        /** reportClick with the default best-match type, under the names the widget row uses. */
        fun reportClickWithDefaults(card: String, title: String, packageName: String?, url: ISort?, query: String, cardPosition: String, cardOffset: String) =
            reportClick(card, title, packageName, url, query, cardPosition, cardOffset)

        /**
         * Axis is appended for translation, scale and rotation, so TRANSLATION with "X" gives
         * "translationX". Alpha ignores the axis and always gives "alpha".
         */
        fun propertyName(kind: AnimationKind, axis: String): String = when (kind) {
            AnimationKind.TRANSLATION -> "translation$axis"
            AnimationKind.SCALE -> "scale$axis"
            AnimationKind.ALPHA -> "alpha"
            AnimationKind.ROTATION -> "rotation$axis"
        }

        /**
         * Every call gives the same values except the expiry, which is set one hour (3600000 ms)
         * after the current time.
         */
        fun createDefaultSettings(dbHolder: FlagValueSupplier): GradientKeyframe = GradientKeyframe(
            /* expiryTimestamp */ System.currentTimeMillis() + 3600000L,
            /* updateStrategy */ GradientStopsInterpolator(8, false),
            /* buttonGridDiff */ DeferrableSurfaceCloser(
                /* widthCorners */ true,
                /* heightRoundness */ false,
                /* enableAnimation */ false
            ),
            /* defaultExpiryDays */ 10.0,
            /* durationMultiplier */ 1.2,
            /* maxShortcutsPerLocale */ 60
        )

        fun playAnimator(context: Context, targetView: LottieAnimationView, animatorRes: Int, enforceFeatureLevel: Boolean, minFeatureLevel: Int, minSdk: Int) {
            // && binds tighter than ||, so the feature level is checked only when
            // enforceFeatureLevel is true, while the SDK check always applies.
            if (enforceFeatureLevel && DeviceFeatureLevel.featureLevel < minFeatureLevel || DeviceVersionInfo.sdkLevel() < minSdk) {
                return
            }
            // A raw resource is a Lottie composition (AnimatorInflater reads only XML animators).
            if (context.resources.getResourceTypeName(animatorRes) == "raw") {
                targetView.setAnimation(animatorRes)
                targetView.playAnimation()
                return
            }
            // Resources other than raw are inflated as property animators and started on the view
            // itself.
            val animator = AnimatorInflater.loadAnimator(context, animatorRes)
            animator.setTarget(targetView)
            animator.start()
        }

        fun animateView(targetView: View, config: AnimationConfig, enforceFeatureLevel: Boolean, minFeatureLevel: Int, minSdk: Int) {
            // The same gating rule applies as in playAnimator: the SDK level is always checked,
            // and the feature level only when it is enforced.
            if (enforceFeatureLevel && DeviceFeatureLevel.featureLevel < minFeatureLevel || DeviceVersionInfo.sdkLevel() < minSdk) {
                return
            }
            val kind = config.animationType

            val paramXFrom = config.paramXFrom
            // A value of -1 in either bound means that axis is not animated.
            if (paramXFrom != -1.0f && config.paramXTo != -1.0f) {
                ObjectAnimator.ofFloat(
                    targetView,
                    propertyName(kind, "X"),
                    paramXFrom,
                    config.paramXTo
                ).apply {
                    duration = config.durationX
                    // The start delay is set only when it is non-zero, so a zero keeps the
                    // animator's own default.
                    config.delayX.let { if (it != 0L) startDelay = it }
                    start()
                }
            }

            val paramYFrom = config.paramYFrom
            // Alpha is skipped for Y because propertyName gives "alpha" for both axes, and a
            // second animator would drive the same property.
            if (paramYFrom != -1.0f && config.paramYTo != -1.0f && kind != AnimationKind.ALPHA) {
                ObjectAnimator.ofFloat(
                    targetView,
                    propertyName(kind, "Y"),
                    paramYFrom,
                    config.paramYTo
                ).apply {
                    duration = config.durationY
                    config.delayY.let { if (it != 0L) startDelay = it }
                    start()
                }
            }
        }
    }
}
