/*
 * Chooses its work by kind. Kind 2 hands the five remaining fields, cast in order, to
 * AdmobBannerAdapter.a. Every other kind builds a view hierarchy from a root view, stores it in an
 * AtomicReference and opens a latch. All fields are typed Any?, so the constructor's argument
 * order for each kind must match the casts in its branch.
 */
package app.search5

import com.xiaomi.mobileads.admob.AdmobBannerAdapter
import io.sentry.ILogger
import io.sentry.android.core.ViewHierarchyEventProcessor
import android.view.View
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

/**
 * Library code (the AdMob banner adapter's load, Sentry's view-hierarchy capture) run as
 * SearchRunnable's kinds 2 and 5; nothing in the project creates those
 * kinds. Kept here whole, left out of the build.
 */
class SearchRunnableLib(val kind: Int, val owner: Any?, val lambdaSource: Any?, val argument: Any?, val output: Any?, val extra: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Only 2 is matched explicitly, so any other kind takes the hierarchy branch and casts the
        // fields in that branch's order.
        when (kind) {
            2 -> {
                val adapter = owner as AdmobBannerAdapter
                val activityRef = lambdaSource as WeakReference<*>
                val adUnitId = argument as String
                val bannerViewRefs = output as Map<String, WeakReference<View>?>
                val callback = extra as y4.a?

                AdmobBannerAdapter.a(adapter, activityRef, adUnitId, bannerViewRefs, callback)
            }
            else -> {
                // Constructor: (AtomicReference, View, List, CountDownLatch, ILogger, Int)
                val result = owner as AtomicReference<io.sentry.protocol.E_2?>
                val rootView = lambdaSource as View
                val propertiesToCollect = argument as List<Nothing>
                val latch = output as CountDownLatch
                val logger = extra as ILogger
                try {
                    // The root node goes into the list that was already passed in, and
                    // ViewHierarchyEventProcessor.b then walks from it with the requested
                    // properties.
                    val views = ArrayList<io.sentry.protocol.G_2>(1)
                    val viewHierarchy = io.sentry.protocol.E_2("android_view_system", views)
                    val node = ViewHierarchyEventProcessor.c(rootView)
                    views.add(node)
                    ViewHierarchyEventProcessor.b(rootView, node, propertiesToCollect)
                    // The result is set before countDown, so a thread released by the latch finds
                    // it. If anything throws, the error only reaches the logger and the latch
                    // stays closed.
                    result.set(viewHierarchy)
                    latch.countDown()
                } catch (e: Throwable) {
                    logger.b(io.sentry.H0_2.ERROR, "Failed to process view hierarchy.", e)
                }
            }
        }
    }
}
