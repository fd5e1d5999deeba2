/*
 * Static helpers for a search screen, covering several areas: unsigned decimal parsing,
 * tracking-url and link-string conversion, overflow-aware Long arithmetic (checked add, saturated
 * multiply, rounded division, binary gcd), progression stepping, color and GL texture-matrix
 * adjustments, and trace section naming. Each logging helper builds a ResultContentReturnEvent,
 * fills it with card, package, content and query keys plus a search session id and
 * SearchBarController.hintSource, and reports it. List inputs report once per kept element. The
 * only state shared across calls is ResultContentReturnEvent.resultEntries, which
 * logContainerExposure uses to report each card key once. The abstract instance members stand
 * apart from the companion and declare filter, transformation, attachment and line-mode hooks that
 * a subclass implements.
 */
package app.dispatch5

import app.cache.base.InstallationIds
import app.cache.base.ResultContentReturnEvent
import androidx.core.graphics.ColorUtils
import kotlinx.coroutines.Deferred
import app.dispatch2.StringFormatter
import app.display.ModeHolder
import model.BodyEntity
import result.ActionEntry
import model.AppFinderContainer
import starter.ActivityStarter
import app.search2.SearchBarController
import app.tracking.SuggestionLoader
import app.util3.CommonUtils
import app.util6.checkRadix
import camera.capture.ListenerAdapter
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.MultiKindCallback
import concurrent.callbacks.CancelableFuture
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.opengl.Matrix
import android.os.Trace
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.TransformationMethod
import android.view.View
import java.math.RoundingMode
import java.util.Arrays
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

abstract class SearchUtils {
    companion object {
        /**
         * Returns the string used for linking: a string as is, a list as a JSON array.
         */
        @JvmStatic
        fun toLinkString(arg: kotlin.Any?): String? {
            // Null passes through as null. Any type other than String or List throws, so callers
            // must convert arrays, sets or maps first.
            return when (arg) {
                null -> null
                is String -> arg
                is kotlin.collections.List<*> -> {
                    CommonUtils.toJsonArray(arg).toString()
                }
                else -> throw IllegalStateException("Unknown type for linking ${arg::class.simpleName}")
            }
        }

        /**
         * Parses the string as an unsigned decimal integer.
         */
        @JvmStatic
        fun parseUnsignedInt(s: kotlin.String): UInt? {
            checkRadix(10)
            val len = s.length
            if (len == 0) return null

            var start: Int
            val firstChar = s[0]
            // Any first character below '0', such as '+' or '-', is treated as a sign. Only '+' is
            // accepted, and it must be followed by at least one digit, so "+" and "-5" both give
            // null.
            if (firstChar < '0') {
                if (len == 1) return null
                if (firstChar != '+') return null
                start = 1
            } else {
                start = 0
            }

            @Suppress("LocalVariableName") val radix = 10
            // This is a two-stage bound. While the running value stays at or below this small
            // limit, no further check is needed. The first time it is exceeded, the limit is
            // raised once to the real bound for multiplying by ten.
            var limit = 119304647 // = UInt.MAX_VALUE / 36
            var result = 0
            for (i in start until len) {
                // A non-digit anywhere after the optional sign makes the whole result null; there
                // is no partial parse. Leading zeros are accepted, so "007" gives 7.
                val digit = s[i].digitToIntOrNull(radix) ?: return null
                // Comparing as UInt keeps the ordering right once the Int holds more than
                // Int.MAX_VALUE.
                if (result.toUInt() > limit.toUInt()) {
                    // This can only happen on multiplying accum by 10 below.
                    if (limit != 119304647) {
                        return null
                    }

                    // Limit the maximum of accum * 10.
                    limit = (0xffff_ffff / radix).toInt() // = 429496729
                    if (result.toUInt() > limit.toUInt()) {
                        // Check if accum * 10 can still accommodate the next digit.
                        return null
                    }
                }

                // Cannot overflow, due to the previous check.
                val next = result * radix
                result = next + digit
                // A wrapped sum is smaller than next as unsigned. Example: "4294967296" reaches
                // 429496729 after nine digits, which passes the raised limit. Then next is
                // 4294967290, adding 6 wraps to 0, and null is returned. "4294967295" yields
                // UInt.MAX_VALUE.
                if (result.toUInt() < next.toUInt()) {
                    // if overflowed:
                    return null
                }
            }
            return result.toUInt()
        }

        /**
         * Parses the string as an unsigned long.
         */
        @JvmStatic
        fun parseUnsignedLong(s: kotlin.String): ULong? {
            checkRadix(10)
            val len = s.length
            if (len == 0) return null

            var start: Int
            val firstChar = s[0]
            if (firstChar < '0') {
                if (len == 1) return null
                if (firstChar != '+') return null
                start = 1
            } else {
                start = 0
            }

            @Suppress("LocalVariableName") val radix = 10L
            // Same two-stage bound as the Int parser. Values are held in a signed Long but always
            // compared as ULong.
            var limit = 512409557603043100L // = ULong.MAX_VALUE / 36
            var result = 0L
            for (i in start until len) {
                val digit = s[i].digitToIntOrNull(radix.toInt())?.toULong() ?: return null
                if (result.toULong() > limit.toULong()) {
                    // This can only happen on multiplying accum by 10 below.
                    if (limit != 512409557603043100L) {
                        return null
                    }

                    // Limit the maximum of accum * 10.
                    limit = java.lang.Long.divideUnsigned(-1L, radix) // = 1844674407370955161
                    if (result.toULong() > limit.toULong()) {
                        // Check if accum * 10 can still accommodate the next digit.
                        return null
                    }
                }

                // Cannot overflow, due to the previous check.
                val next = result * radix
                result = next + digit.toLong()
                // Example: "18446744073709551615" ends with next 18446744073709551610 plus 5 and
                // returns ULong.MAX_VALUE. A final digit of 6 instead wraps to 0, which is below
                // next, so the result is null.
                if (result.toULong() < next.toULong()) {
                    // if overflowed:
                    return null
                }
            }
            return result.toULong()
        }

        /**
         * Parses the given object as a list of tracking urls.
         */
        @JvmStatic
        fun parseTrackingUrls(input: kotlin.Any?): List<String>? {
            // The String and Collection branches differ on empty results. A String holding a JSON
            // list that ends up empty returns null, while a Collection keeps only its String
            // elements and may yield an empty list.
            return when (input) {
                null -> null
                is String -> try {
                    // JSON nulls inside the array are dropped. A decoded list that is then empty,
                    // such as "[]" or "[null]", makes the whole function return null rather than
                    // an empty list.
                    val urls = Json.decodeFromString<List<String?>>(input).filterNotNull()
                    if (urls.isEmpty()) return null
                    urls
                } catch (_: Exception) {
                    // The input is not a serialized list, so it is taken as a single url.
                    ActivityStarter.listOfSingle(input)
                }
                is Collection<*> -> input.filterIsInstance<String>()
                else -> throw IllegalStateException("Unknown type for entity tracking url ${input::class.simpleName}")
            }
        }

        @JvmStatic
        fun kotlin.String.toCharArray(): CharArray {
            // The chars pass through an intermediate ArrayList of boxed Char. The result has the
            // string's length and order, and an empty string gives an empty array.
            val chars = ArrayList<Char>(length)
            for (i in 0 until length) {
                chars.add(this[i])
            }
            val result = CharArray(chars.size)
            var index = 0
            for (c in chars) {
                result[index] = c
                index++
            }
            return result
        }

        @JvmStatic
        fun Deferred<*>.asListenableFuture(): CancelableFuture<Any?> {
            // This Deferred, the constant 26 and a label are handed to MultiKindCallback, and that
            // callback to CancelableFuture.getFuture. How the future completes and cancels follows
            // from those two classes.
            return CancelableFuture.getFuture(
                MultiKindCallback(
                    26,
                    this,
                    "Deferred.asListenableFuture"
                )
            )
        }

        /**
         * Throws an IllegalArgumentException if [value] is false.
         */
        @JvmStatic
        fun checkRequirement(value: kotlin.Boolean) {
            if (!value) {
                throw IllegalArgumentException("Failed requirement.")
            }
        }

        @JvmStatic
        fun beginTraceSection(
            tag: kotlin.String,
            message: kotlin.String?,
            partition: kotlin.String
        ) {
            var traceMessage = StringFormatter.concat(tag, message, partition)
            // Section names longer than 127 characters are shortened by cutting the message.
            if (traceMessage.length > 127) {
                message?.let {
                    val maxMessageLength = 127 - tag.length - partition.length
                    traceMessage = StringFormatter.builderOf(tag).append(
                        message.substring(0, maxMessageLength)
                    ).append(partition).toString()
                }
            }

            Trace.beginSection(traceMessage)
        }

        @Suppress("NOTHING_TO_INLINE")
        @JvmStatic
        inline fun checkedAdd2(a: Long, b: Long): Long {
            val result = a + b
            // Overflow is only possible when a and b share a sign and the sum's sign differs from
            // a's. Differing signs (a xor b negative) or a sum with a's sign (a xor result
            // non-negative) return normally. Example: Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE,
            // both tests fail, and it throws.
            if (a xor b < 0 || a xor result >= 0) return result
            throw ArithmeticException("overflow: checkedAdd($a, $b)")
        }

        @JvmStatic
        fun clamp(
            value: kotlin.Int,
            min: kotlin.Int,
            max: kotlin.Int,
        ): Int {
            // min is tested first, so if min exceeds max, values below min return min and all
            // others return max. For example, clamp(5, 10, 0) is 10 and clamp(20, 10, 0) is 0.
            if (value < min) return min
            if (value > max) return max
            return value
        }

        @JvmStatic
        fun divideRounded(p: Long, q: Long, mode: RoundingMode): Long {
            val div = p / q // throws ArithmeticException if q == 0
            val rem = p - q * div // equal to p % q

            // Long division truncates toward zero, so an exact division needs no rounding in any
            // mode.
            if (rem == 0L) return div

            // Normalize the sign of a remainder by the denominator before the comparison.
            val signum = 1 or ((p xor q) shr (Long.SIZE_BITS - 1)).toInt()
            // signum is 1 when p and q share a sign and -1 otherwise, because the shifted xor is 0
            // or -1 before the or with 1. So div + signum steps one unit away from zero in the
            // quotient's direction.
            val increment = when (mode) {
                RoundingMode.UNNECESSARY -> {
                    // Only a nonzero remainder reaches this branch, so the check always receives
                    // false here.
                    app.util2.CommonUtils.checkRoundingNotNeeded(rem == 0L)
                    return div
                }
                RoundingMode.DOWN -> return div
                // FLOOR moves only a negative quotient. For -7 / 2, div is -3 and signum is -1,
                // giving -4, while 7 / 2 stays 3. CEILING mirrors this for positive quotients.
                RoundingMode.FLOOR -> if (signum < 0) return div + signum else return div
                RoundingMode.UP -> return div + signum
                RoundingMode.CEILING -> if (signum > 0) return div + signum else return div
                RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
                    val absoluteRem = abs(rem)
                    // aheadOffset compares the remainder with what is left to the next multiple of
                    // q: zero means an exact half and positive means past half. Example, HALF_EVEN
                    // with 7 / 2: div 3, rem 1, offset 1 - (2 - 1) = 0, which is a tie. div is
                    // odd, so the result is 4.
                    val aheadOffset = absoluteRem - (abs(q) - absoluteRem)
                    if (aheadOffset == 0L)
                        when (mode) {
                            RoundingMode.HALF_DOWN -> false
                            RoundingMode.HALF_UP -> true
                            RoundingMode.HALF_EVEN -> ((div and 1) != 0L)
                            else -> throw AssertionError()
                        }
                    else aheadOffset > 0L
                }
                else -> throw AssertionError()
            }
            // Only the three half modes get here; every other mode has already returned.
            return if (increment) {
                div + signum
            } else {
                div
            }
        }

        /**
         * Returns the greatest common divisor of p and q. If p==q==0, 0 is returned.
         */
        @JvmStatic
        fun gcd(p: Long, q: Long): Long {
            // Both arguments go through non-negativity checks labelled "a" and "b". A zero
            // argument then returns the other one, so gcd(0, 0) is 0.
            app.util2.CommonUtils.checkNonNegative(p, "a")
            app.util2.CommonUtils.checkNonNegative(q, "b")
            if (p == 0L) {
                return q
            }
            if (q == 0L) {
                return p
            }

            // Let shift := lg K, where K is the greatest power of 2 dividing both p and q.
            val pZeros = java.lang.Long.numberOfTrailingZeros(p)
            val qZeros = java.lang.Long.numberOfTrailingZeros(q)
            val shift = minOf(pZeros, qZeros)

            // Remove all factors of 2 in pValue -- invariant: pValue is odd
            var pValue: Long = p shr pZeros
            var qValue = q shr qZeros

            while (pValue != qValue) {
                // pValue and qValue are both odd: the difference is even, so it loses at least
                // one factor of 2; the smaller value moves into qValue without branching.
                val delta = pValue - qValue
                // minDeltaOrZero is delta when delta is negative and 0 otherwise, since the
                // arithmetic shift gives an all-ones or all-zero mask. So pValue becomes |delta|
                // and qValue becomes the smaller of the two.
                val minDeltaOrZero = delta and (delta shr (Long.SIZE_BITS - 1))
                pValue = delta - minDeltaOrZero - minDeltaOrZero
                qValue += minDeltaOrZero
                // pValue is nonzero here because the loop runs only while the values differ.
                // Stripping its trailing zeros therefore keeps it odd.
                pValue = pValue shr java.lang.Long.numberOfTrailingZeros(pValue)
            }

            // Example gcd(12, 18): shift is 1 and the values start at 3 and 9. delta -6 gives
            // pValue 6, then 3, with qValue 3. They are now equal, so the result is 3 shl 1 = 6.
            return pValue shl shift
        }

        /**
         * Returns the last value reached when stepping from [current] towards [target]
         * by [step].
         */
        @JvmStatic
        fun roundToStep(current: kotlin.Int, target: kotlin.Int, step: kotlin.Int): Int {
            // Example with step 3, current 0, target 10: (10 mod 3 - 0 mod 3) mod 3 = 1, so the
            // result is 9 (0, 3, 6, 9).
            var last = target
            if (step > 0) {
                // When current is not below target the progression is empty, and target is
                // returned unchanged.
                if (current < target) {
                    last -= (target.mod(step) - current.mod(step)).mod(step)
                }
            } else {
                // Only step <= 0 reaches this test, so it singles out zero.
                if (step >= 0) {
                    throw IllegalArgumentException("Step is zero.")
                }
                if (current > target) {
                    val absStep = -step
                    // mod stays non-negative even for negative operands. Example with step -3,
                    // current 10, target 0: (10 mod 3 - 0) mod 3 = 1, giving 1 (10, 7, 4, 1).
                    last += (current.mod(absStep) - target.mod(absStep)).mod(absStep)
                }
            }
            return last
        }

        /**
         * Returns whether the given color is not transparent and has a luminance above 0.5.
         *
         * @param color the packed color value to test
         */
        @JvmStatic
        fun isColorLight(color: Int): Boolean = when(color) {
            // Only the packed value 0 skips the luminance calculation; every other value goes to
            // calculateLuminance.
            0 -> {
                false
            }

            else -> {
                // Luminance lies between 0 and 1, and exactly 0.5 counts as not light.
                ColorUtils.calculateLuminance(color) > 0.5
            }
        }

        /**
         * Scales the alpha of [overlayColor] by [alpha] and composites the result over
         * [backgroundColor].
         *
         * @param alpha ratio of alpha to scale
         * @param backgroundColor color the scaled color is drawn over
         * @param overlayColor color whose alpha should be scaled
         */
        @JvmStatic
        fun getColorWithScaledAlpha(alpha: Float, backgroundColor: kotlin.Int, overlayColor: kotlin.Int): kotlin.Int {
            // Example: overlay alpha 200 with alpha 0.5 gives a new alpha of 100. The rounded
            // product must stay within 0..255, the range setAlphaComponent accepts.
            val scaledColor: Int = ColorUtils.setAlphaComponent(overlayColor, Math.round(Color.alpha(overlayColor) * alpha))
            // The scaled overlay is composited on top of the background, so a lower alpha lets
            // more background show.
            return ColorUtils.compositeColors(scaledColor, backgroundColor)
        }

        @JvmStatic
        fun Map<*, *>?.toConcurrentMap(): ConcurrentHashMap<kotlin.Any, kotlin.Any>? {
            // A null receiver yields null rather than an empty map.
            return if (this != null) {
                val concurrentMap = ConcurrentHashMap<kotlin.Any, kotlin.Any>()
                this.forEach { (key, value) ->
                    if (key != null && value != null) {
                        concurrentMap[key] = value
                    }
                }
                concurrentMap
            } else {
                null
            }
        }

        /**
         * Rotates the texture matrix around its center by the given degrees.
         */
        @JvmStatic
        fun rotateTexture(textureMatrix: kotlin.FloatArray, rotationInDegrees: kotlin.Float) {
            // translateM and rotateM multiply on the right, so texture coordinates are shifted by
            // -0.5, rotated about the z axis, then shifted back. The rotation thus pivots on the
            // centre (0.5, 0.5) of the 0..1 texture space, and the three calls must stay in this
            // order.
            Matrix.translateM(textureMatrix, 0, 0.5f, 0.5f, 0f)
            Matrix.rotateM(textureMatrix, 0, rotationInDegrees, 0f, 0f, 1f)
            Matrix.translateM(textureMatrix, 0, -0.5f, -0.5f, 0f)
        }

        /**
         * Flips the texture matrix vertically around its center.
         */
        @JvmStatic
        fun flipTexture(textureMatrix: kotlin.FloatArray) {
            // This uses the same pivot pattern on y only: y becomes 1 - y (0.25 maps to 0.75), and
            // x is untouched.
            Matrix.translateM(textureMatrix, 0, 0f, 0.5f, 0f)
            Matrix.scaleM(textureMatrix, 0, 1f, -1f, 1f)
            Matrix.translateM(textureMatrix, 0, -0f, -0.5f, 0f)
        }

        @JvmStatic
        fun logCardExposure(
            card: String,
            title: String?,
            query: String
        ) {
            // Each call reports exactly one event, with package_name always empty. A null title is
            // sent as an empty string.
            val rce = ResultContentReturnEvent()
            ResultContentReturnEvent.addKeyboardSwitch(rce)
            rce.putParam("location_card",card)
            rce.putParam("package_name","")
            rce.putParam("query",query)
            rce.putParam("content",title?:"")
            ResultContentReturnEvent.addSearchSession(
                rce,
                InstallationIds.getSearchSessionId(
                    false)
            )
            rce.putParam("source",
                SearchBarController.hintSource)
            ResultContentReturnEvent.addSearchHintSwitch(rce)
            rce.report()
        }

        @JvmStatic
        fun logExtendsBeans(bottom_sheet: String, query: String, it: ArrayList<ExtendsBean>) {
            // One event is reported per bean, in list order, and an empty list reports nothing.
            // Beans are not filtered on content, and an intent key is added that is empty when the
            // bean has none.
            it.forEach { bean ->
                val rce = ResultContentReturnEvent()
                ResultContentReturnEvent.addKeyboardSwitch(rce)
                rce.putParam("location_card",bottom_sheet)
                rce.putParam("package_name","")
                rce.putParam("content",bean.content.toString())
                rce.putParam("intent",bean.intent ?: "")
                ResultContentReturnEvent.addSearchSession(
                    rce,
                    InstallationIds.getSearchSessionId(
                        false)
                )
                rce.putParam("query",query)
                rce.putParam("source",
                    SearchBarController.hintSource)
                ResultContentReturnEvent.addSearchHintSwitch(rce)
                rce.report()
            }
        }

        @JvmStatic
        fun logBestMatch(query:String,elements: List<FinderEntity>?) {
            // Entities whose title string is empty are skipped. Each remaining one reports under
            // best_match with its own package name, or an empty string when it has none.
            if(!elements.isNullOrEmpty()) {
                elements.forEach {
                    val title = it.title.toString()
                    if(!TextUtils.isEmpty(
                            title
                        )
                    ) {
                        val rce = ResultContentReturnEvent()
                        ResultContentReturnEvent.addKeyboardSwitch(rce)
                        rce.putParam("location_card","best_match")
                        rce.putParam("package_name",it.packageName?:"")
                        rce.putParam("content",title)
                        ResultContentReturnEvent.addSearchSession(
                            rce,
                            InstallationIds.getSearchSessionId(
                                false)
                        )
                        rce.putParam("query",query)
                        rce.putParam("source",
                            SearchBarController.hintSource)
                        ResultContentReturnEvent.addSearchHintSwitch(rce)
                        rce.report()
                    }
                }
            }
        }

        @JvmStatic
        fun logTitles(
            card: String,
            query: String,
            titles: List<CharSequence>?
        ) {
            // One event is reported per non-empty title under the given card. Null or empty lists
            // report nothing.
            if(!titles.isNullOrEmpty()) {
                titles.forEach { title ->
                    val content = title.toString()
                    if (!TextUtils.isEmpty(
                            content
                        )) {
                        val rce = ResultContentReturnEvent()
                        ResultContentReturnEvent.addKeyboardSwitch(rce)
                        rce.putParam("location_card",card)
                        rce.putParam("package_name","")
                        rce.putParam("content",content)
                        ResultContentReturnEvent.addSearchSession(
                            rce,
                            InstallationIds.getSearchSessionId(
                                false)
                        )
                        rce.putParam("query",query)
                        rce.putParam("source",
                            SearchBarController.hintSource)
                        ResultContentReturnEvent.addSearchHintSwitch(rce)
                        rce.report()
                    }
                }
            }
        }

        @JvmStatic
        fun logContainerExposure(bottom_sheet: String, container: FinderContainer?, query: String) {
            // resultEntries is shared across calls and works as a once-per-key guard. The key is
            // recorded before the container is checked, so a null container still marks
            // bottom_sheet as reported. Later calls with the same key do nothing while it stays
            // there.
            if(!ResultContentReturnEvent.resultEntries.contains(bottom_sheet)) {
                ResultContentReturnEvent.resultEntries.add(bottom_sheet)
                val children = container?.mElements ?: return
                for (element in children) {
                    // Body entities use body and action entries use text1. Every other element is
                    // cast to FinderEntity, which throws ClassCastException for any other type.
                    val title =
                        when (element) {
                            is BodyEntity -> {
                                element.body
                            }

                            is ActionEntry -> {
                                element.text1
                            }
                            else -> {
                                (element as FinderEntity).title.toString()
                            }
                        }
                    // The package name comes from the container, so all elements of an app
                    // container share it. Other containers send an empty string.
                    val packageName = when (container) {
                        is AppFinderContainer ->
                            container.component?.packageName?:""
                        else -> ""
                    }

                    // TextUtils.isEmpty treats null as empty, so title is non-null past this
                    // check, which the !! below relies on.
                    if(!TextUtils.isEmpty(title)) {
                        val rce = ResultContentReturnEvent()
                        ResultContentReturnEvent.addKeyboardSwitch(rce)
                        rce.putParam("location_card",bottom_sheet)
                        rce.putParam("package_name",packageName)
                        rce.putParam("content",title!!)
                        ResultContentReturnEvent.addSearchSession(
                            rce,
                            InstallationIds.getSearchSessionId(
                                false
                            )
                        )
                        rce.putParam("query",query)
                        rce.putParam("source",
                            SearchBarController.hintSource)
                        ResultContentReturnEvent.addSearchHintSwitch(rce)
                        rce.report()
                    }
                }
            }
        }

        @JvmStatic
        fun saturatedMultiply(p: Long, q: Long): Long {
            // For each operand, one count is zero and the other counts the leading bits that
            // repeat the sign. The sum therefore measures the product's headroom; for 3 * 5 it is
            // 62 + 0 + 61 + 0 = 123, above 65.
            val leadingZeros = java.lang.Long.numberOfLeadingZeros(p) +
                    java.lang.Long.numberOfLeadingZeros(p.inv()) +
                    java.lang.Long.numberOfLeadingZeros(q) +
                    java.lang.Long.numberOfLeadingZeros(q.inv())
            if (leadingZeros > Long.SIZE_BITS + 1) {
                // The product fits in a long for sure.
                return p * q
            }
            // MAX_VALUE for a positive result, MIN_VALUE for a negative one.
            val limit = ((p xor q) ushr (Long.SIZE_BITS - 1)) + Long.MAX_VALUE
            // When signs differ, MAX_VALUE plus 1 wraps to MIN_VALUE. A sum below 64 always
            // overflows: 2^40 * 2^40 gives 23 + 0 + 23 + 0 = 46 and returns MAX_VALUE. A negative
            // p times MIN_VALUE cannot fit either.
            if ((leadingZeros < Long.SIZE_BITS) or ((q == Long.MIN_VALUE) and (p < 0L))) {
                return limit
            }
            val result = p * q
            // Sums of 64 or 65 are settled by dividing back, and p != 0 avoids division by zero.
            // Example: MIN_VALUE * -1 has sum 65 and wraps to MIN_VALUE. MIN_VALUE / MIN_VALUE is
            // 1, not -1, so MAX_VALUE is returned.
            if (p != 0L && result / p != q) {
                return limit
            }
            return result
        }
    }

    /**
     * None of the companion functions call these instance members; a subclass supplies them.
     */
    abstract fun applyFilters(filters: Array<InputFilter>): Array<InputFilter>?

    abstract fun applyTransformation(transformationMethod: TransformationMethod?): TransformationMethod?

    abstract fun isAttached(): Boolean

    abstract fun setHorizontallyScrolling(whether: Boolean)

    abstract fun setSingleLine(singleLine: Boolean)
}
