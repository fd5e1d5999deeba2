/*
 * Listens for one local-content-change broadcast action and passes the change on to the search
 * proxy. The register method must be called before any broadcast is received. On API 33 and above
 * it registers as not exported. Each received intent yields an affinity map and a cause string,
 * which are forwarded only when the SearchProxy singleton already exists; otherwise the broadcast
 * is dropped.
 */
package io.branch.search.internal.clusters.precompute.triggers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import io.branch.search.internal.multiprocess.SearchProxy

/**
 * Receives local content change broadcasts and forwards their cause and request affinity
 * to the search proxy, if it is initialized.
 */
internal class LocalContentReceiver : BroadcastReceiver() {

    fun register(context: Context) {
        val filter = IntentFilter().apply {
            addAction(BRANCH_LOCAL_CONTENT_CHANGE)
        }
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver on
        // API 33 and above.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            context.registerReceiver(this, filter)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Generic types can't be checked at runtime, so only the Map type is checked, not its keys
        // or values.
        @Suppress("UNCHECKED_CAST")
        val affinity = intent.extras?.getSerializable(EXTRA_AFFINITY) as Map<String, Int>
        val proxy = SearchProxy.singletonIfInitialized
        // A missing cause extra is passed as an empty string rather than null.
        proxy?.onLocalContentUpdate(intent.extras?.getString(EXTRA_CAUSE_URI) ?: "", affinity)
    }

    companion object {
        /**
         * The action and extra keys must match those used by the sender of the broadcast.
         */
        private const val BRANCH_LOCAL_CONTENT_CHANGE = "branch_local_content_change"
        private const val EXTRA_AFFINITY = "request_affinity"
        private const val EXTRA_CAUSE_URI = "cause"
    }
}
