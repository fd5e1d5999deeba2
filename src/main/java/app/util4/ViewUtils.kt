/*
 * Holds static helpers in the companion of an abstract base whose subclasses apply a typeface and
 * set a level. They cover string formatting, view resource lookup, building expression errors,
 * creating lazies and reporting best-match events. defaultLevel and hdmiAudioState are mutable
 * static fields shared by every caller.
 */
package app.util4

import app.cache.base.SearchSourceBrook
import app.news.NewsDataCallback
import app.search.config2.SearchPrefs
import app.tracking.SuggestionLoader
import app.error.EvaluationException
import app.expression.Expression
import app.expression.ExpressionPrinter
import kotlin.Lazy
import app.coroutine2.UnsafeLazyImpl
import kotlin.Function0
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.view.View

abstract class ViewUtils {

    abstract fun applyTypeface(typeface: Typeface, allowItalic: Boolean)

    abstract fun setLevel(level: Int)

    companion object {
        @JvmField
        var defaultLevel = 2
        /** The HDMI audio plug state ActionReceiver stores: 1 unplugged, 2 plugged, 0 unknown. */
        @JvmField
        var hdmiAudioState = 0


        @JvmStatic
        fun appendQuotedEscaped(sb: StringBuilder, key: String) {
            // Wraps key in quotes and percent-encodes line breaks and quotes, e.g. a"b plus a
            // newline becomes "a%22b%0A".
            sb.append('"')
            var i = 0
            val value_length = key.length
            while (i < value_length) {
                val c = key[i]
                i++
                if (c == '\n') {
                    sb.append("%0A")
                } else if (c == '\r') {
                    sb.append("%0D")
                } else if (c == '\"') {
                    sb.append("%22")
                } else {
                    sb.append(c)
                }
            }
            sb.append('"')
        }

        @JvmStatic
        fun flagsToString(flags: Int): String {
            // Names are added in the fixed order 4, 1, 2, e.g. flags 5 gives IMAGE_CAPTURE|PREVIEW
            // and 0 gives an empty string.
            val flagList: MutableList<String> = ArrayList()
            if ((flags and 4) != 0) {
                flagList.add("IMAGE_CAPTURE")
            }
            if ((flags and 1) != 0) {
                flagList.add("PREVIEW")
            }
            if ((flags and 2) != 0) {
                flagList.add("VIDEO_CAPTURE")
            }
            return flagList.joinToString("|")
        }

        @JvmStatic
        fun getViewIdName(view: View): String {
            // -1 is View.NO_ID. An id with a clear top byte and nonzero lower bits throws, e.g. 5,
            // while an id with any top-byte bit set goes on to the lookup.
            val id: Int = view.getId()
            // Ids without the top byte set are generated, not resource ids.
            if (id == -1 || id and -0x1000000 == 0 && id and 0x00FFFFFF != 0) {
                throw Resources.NotFoundException()
            }
            // Returns an empty name when the context has no Resources.
            val resources: Resources? = view.getContext().getResources()
            if (resources != null) {
                return resources.getResourceEntryName(id)
            }
            return ""
        }

        @JvmStatic
        fun newOperatorError(
            expression: Expression,
            printer: ExpressionPrinter,
            operator: String?,
            left: Any?,
            right: Any?
        ): EvaluationException {
            // The message joins the printed location, the operator, the operand class names or
            // Null, and both values, e.g. '+' with 1 and null gives "'+' is not valid operator for
            // Int and Null: 1 and null".
            return EvaluationException(
                "${printer.printWithLocation(expression)}'$operator' is not valid operator for ${if (left == null) "Null" else left::class.simpleName} and ${if (right != null) right::class.simpleName else "Null"}: $left and $right"
            )
        }



        @JvmStatic
        fun <T> newLazyInitializer(initializer: Function0<T>): UnsafeLazyImpl<T> = UnsafeLazyImpl(initializer)
        // Kotlin's lazy with no mode argument is synchronized, so only one thread runs the
        // initializer.
        fun createLazy(initializer: () -> Any?): Lazy<Any?> = lazy(initializer)



        @JvmStatic
        fun applyDefaultTimeout(callback: NewsDataCallback) {
            // Fails the callback at once with error code 1000.
            callback.onError(1000)
        }

        /**
         * 处理最佳匹配结果的上报
         */
        @JvmStatic
        fun reportBestMatchResult(type: Int, action: String) {
            // Builds one result_page_best_match event carrying the action, the type and the
            // current best-match wait time, then reports it.
            val sourceBrook: SuggestionLoader = SearchSourceBrook("result_page_best_match")
            sourceBrook.putParam("action", action)
            (sourceBrook.params as HashMap<String, Any>)["type"] = type
            sourceBrook.putParam("best_match_wait_time", SearchPrefs.getBestMatchWaitTime().toString())
            sourceBrook.report()
        }

        /**
         * 从字符串中获取type来上报
         */
        @JvmStatic
        fun reportBestMatchFromString(type: String) {
            // A non-numeric type such as "abc" only prints the stack trace, and nothing is
            // reported; numeric types are sent with action "2".
            try {
                reportBestMatchResult(type.toInt(), "2")
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }


        @JvmStatic
        fun resolveAnimationResId(styleAttr: Int, context: Context): Int {
            // Reads the single attribute styleAttr from the platform Animation_Activity style.
            val attrs = context.obtainStyledAttributes(
                android.R.style.Animation_Activity,
                intArrayOf(styleAttr)
            )
            // -1 means the style does not set the attribute; the TypedArray is recycled before
            // returning, as Android requires.
            val resId: Int = attrs.getResourceId(0, -1)
            attrs.recycle()
            return resId
        }

    }
}
