/*
 * Holds standalone view, text, lazy-value, topics and coroutine helpers in one companion, and
 * keeps nothing between calls. findGestureTarget walks a view tree breadth first and hit-tests
 * each view against screen coordinates. collectValues groups entry values into accumulators,
 * createLazyByMode and makeSerializable pick a wrapper type, and createTopicsHelper picks a topics
 * provider from platform and module versions. runSafely starts a coroutine block and forwards
 * failures to its completion, and measureSpannedWidth finds the width available to a piece of
 * text.
 */
package app.util4

import app.finder.json.SynchronizedLazyImpl
import io.sentry.android.core.SentryAndroidOptions
import runtime.ElfException
import runtime.Resumable
import app.measurement.ManagerFactory
import topics.TopicsManagerHelper
import topics.TopicsProvider
import entries.Entry
import entries.EntryCollection
import entries.EntryMap
import aggregate.ValueAccumulator
import kotlin.Lazy
import app.coroutine2.UnsafeLazyImpl
import app.coroutine2.SafeLazy
import core.LazyMode
import core.UninitializedValue
import core.UnitValue
import functions.Function2
import kotlin.jvm.functions.Function0
import util.Preconditions
import spans.SpanLayoutRef
import spans.SpanViewRef
import dispatch.DispatchHelper
import results.ResultFactory
import android.adservices.topics.TopicsManager
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.text.Layout
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.ScrollingView
import java.io.Serializable
import java.util.LinkedList
import evaluation.EvaluationError
import measure.LayoutCallback
import measure.ItemMeasurer

/** Functions of ViewUtils that nothing in the app calls, kept whole. */
class ViewUtilsLib {
    companion object {
        @JvmStatic
        fun findGestureTarget(
            options: SentryAndroidOptions,
            viewToSearch: View,
            x: Float,
            y: Float,
            type: io.sentry.internal.gestures.a
        ): io.sentry.internal.gestures.b_2? {
            val toSearch = LinkedList<View>()
            toSearch.add(viewToSearch)
            var result: io.sentry.internal.gestures.b_2? = null
            while (toSearch.size > 0) {
                val view = toSearch.poll()
                Preconditions.requireNonNull(view, "view is required")
                if (view is ViewGroup) {
                    for (i in 0 until view.childCount) {
                        toSearch.add(view.getChildAt(i))
                    }
                }
                for (gestureTargetLocator in options.gestureTargetLocators) {
                    gestureTargetLocator as io.sentry.android.core.internal.gestures.a
                    // The locator's b array is reused as the output buffer for
                    // getLocationOnScreen, so it is overwritten on every check and holds screen
                    // coordinates, which x and y are compared against as they are.
                    val location = gestureTargetLocator.b
                    view.getLocationOnScreen(location)
                    val viewX = location[0]
                    val viewY = location[1]
                    val width = view.width
                    val height = view.height

                    // Skip views that do not contain the point.
                    if (x < viewX
                        ||
                        x > viewX + width
                        ||
                        y < viewY
                        ||
                        y > viewY + height
                    ) {
                        // Both edges count as inside: for a view at x 100 with width 50, both 100
                        // and 150 pass the test.
                        continue
                    }
                    var target: io.sentry.internal.gestures.b_2? = null
                    if (type == io.sentry.internal.gestures.a.CLICKABLE && view.isClickable && view.visibility == View.VISIBLE) {
                        target = io.sentry.android.core.internal.gestures.a.a(view)
                    } else if (type == io.sentry.internal.gestures.a.SCROLLABLE) {
                        // A view counts as scrollable when it is VISIBLE and is an AbsListView or
                        // ScrollView, or implements ScrollingView while the locator's a flag is
                        // true.
                        val isVisibleScrollableView =
                            ((gestureTargetLocator.a
                                    && ScrollingView::class.java.isAssignableFrom(view.javaClass))
                                    || AbsListView::class.java.isAssignableFrom(view.javaClass)
                                    || ScrollView::class.java.isAssignableFrom(view.javaClass))
                                    && view.visibility == View.VISIBLE
                        if (isVisibleScrollableView) {
                            target = io.sentry.android.core.internal.gestures.a.a(view)
                        }
                    }
                    if (target != null) {
                        // For clicks the search keeps going and later matches overwrite earlier
                        // ones, so the result is the last hit in breadth-first order; a clickable
                        // button inside a clickable card wins over the card.
                        if (type == io.sentry.internal.gestures.a.CLICKABLE) {
                            result = target
                            continue
                        }
                        // Scroll targets end the search at the first hit, which is the outermost
                        // matching view because parents are visited before their children.
                        return target
                    }
                }
            }
            // Only click hits are stored here, so this is null when nothing matched and for every
            // type other than CLICKABLE.
            return result
        }

        @JvmStatic
        fun collectValues(collection: EntryCollection): ArrayList<ValueAccumulator> {
            // Keys are the entries themselves, so entries the map treats as equal share one
            // accumulator and feed their values to it in iteration order; an empty collection
            // yields no accumulators.
            val accumulators = EntryMap()
            for (entry in collection as Iterable<Entry>) {
                var accumulator = accumulators[entry]
                if (accumulator == null) {
                    accumulator = ValueAccumulator()
                    accumulators[entry] = accumulator
                }
                accumulator.add(entry.value)
            }
            return accumulators.values as ArrayList<ValueAccumulator>
        }

        // Picks the lazy implementation by the mode's position.
        @JvmStatic
        fun <T> createLazyByMode(
            mode: LazyMode,
            initializer: Function0<T>
        ): Lazy<T> {
            // Captures the sentinel once, so the SafeLazy and SynchronizedLazyImpl branches both
            // start with value set to it rather than to a computed result.
            val UNINITIALIZED_VALUE = UninitializedValue
            // Dispatches on ordinal: 0 is UnsafeLazyImpl, 1 is SafeLazy and 2 is SynchronizedLazyImpl.
            // Reordering the LazyMode constants changes which one is built, and any other ordinal
            // throws.
            return when (mode.ordinal) {
                0 -> UnsafeLazyImpl(initializer)
                1 -> SafeLazy<T>().apply { this.initializer = initializer
                value = UNINITIALIZED_VALUE}
                2 -> SynchronizedLazyImpl<T>(1).apply { this.initializer = initializer
                value = UNINITIALIZED_VALUE}
                else -> throw ElfException('\u0000', 20)
            }
        }

        @JvmStatic
        fun <T> makeSerializable(source: com.google.common.base.r_2<T>): com.google.common.base.r_2<T> {
            // Sources that already are s_2 or u_2 come back as they are, so repeated calls do not
            // nest wrappers; otherwise Serializable sources go into s_2 and all others into u_2.
            return when (source) {
                is com.google.common.base.u_2<*> -> source
                is com.google.common.base.s_2<*> -> source
                is Serializable -> com.google.common.base.s_2(source)
                else -> com.google.common.base.u_2(source)
            }
        }

        @JvmStatic
        fun createTopicsHelper(context: Context): TopicsProvider? {
            val sdkInt = Build.VERSION.SDK_INT
            // The module version is read only on TIRAMISU and above, with older releases counted
            // as 0; version 5 or higher builds the helper with 2, and exactly 4 builds it with 1.
            val result: TopicsProvider?
            if ((if (sdkInt >= Build.VERSION_CODES.TIRAMISU) AdServicesModuleVersion.version() else 0) >= 5) {
                val manager: TopicsManager = context.getSystemService(TopicsManager::class.java)
                result = TopicsManagerHelper(manager, 2)
            } else if ((if (sdkInt >= Build.VERSION_CODES.TIRAMISU) AdServicesModuleVersion.version() else 0) == 4) {
                val manager: TopicsManager = context.getSystemService(TopicsManager::class.java)
                result = TopicsManagerHelper(manager, 1)
            } else {
                // Below version 4, only S and S_V2 read the extension version; every other
                // release, including TIRAMISU and above with a module version under 4, ends with
                // null.
                val extensionVersion =
                    if (sdkInt == Build.VERSION_CODES.S || sdkInt == Build.VERSION_CODES.S_V2) ExtensionVersion.version() else 0
                var provider: Any? = null
                if (extensionVersion >= 9) {
                    val factory = ManagerFactory(context, 1)
                    try {
                        // A missing adservices library surfaces as NoClassDefFoundError; it is
                        // logged with the extension version and provider stays null, so the method
                        // returns null instead of throwing.
                        provider = factory.invoke(context)
                    } catch (e: NoClassDefFoundError) {
                        Log.d(
                            "TopicsManager",
                            "Unable to find adservices code, check manifest for uses-library tag, version=" + if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S || Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2) ExtensionVersion.version() else 0
                        )
                    }
                    result = provider as TopicsProvider?
                } else {
                    result = null
                }
            }
            return result
        }

        @JvmStatic
        fun runSafely(block: Function2<*, *, *>, receiver: Resumable, completion: Resumable) {
            try {
                val continuation = com.bumptech.glide.d_2.w(com.bumptech.glide.d_2.p(receiver, completion, block))
                DispatchHelper.resumeCancellable(null, UnitValue, continuation)
                return
            } catch (e: Throwable) {
                // Any failure, whether from building the continuation or from resuming it, is
                // first delivered to completion as a failure result and then rethrown, so both the
                // caller and completion see it.
                completion.resumeWith(ResultFactory.createFailure(e))
                throw e
            }
        }

        @JvmStatic
        fun measureSpannedWidth(canvas: Canvas, text: CharSequence): Int {
            // Width is chosen in order: the first SpanLayoutRef's layout, then the first
            // SpanViewRef's TextView, then the canvas; text that is not Spanned goes straight to
            // the canvas.
            if (text is Spanned) {
                var layout: Layout? = null
                val layoutRefs =
                    text.getSpans(0, text.length, SpanLayoutRef::class.java)
                if (layoutRefs != null && layoutRefs.size > 0) {
                    layout = layoutRefs[0].`ref`.get()
                }
                // A reference whose get returns null falls through to the next source.
                if (layout != null) {
                    return layout.width
                }
                var view: TextView? = null
                val viewRefs =
                    text.getSpans(0, text.length, SpanViewRef::class.java)
                if (viewRefs != null && viewRefs.size > 0) {
                    view = viewRefs.get(0).ref.get()
                }
                if (view != null) {
                    // Horizontal padding is excluded: a 300 px TextView with 16 px padding on each
                    // side gives 268.
                    return view.width - view.paddingLeft - view.paddingRight
                }
            }
            return canvas.width
        }
    }
}
