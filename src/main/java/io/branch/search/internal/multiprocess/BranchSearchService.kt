package io.branch.search.internal.multiprocess

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import ipc.BinderStub

/**
 * Bound Android `Service` that hands out a [SearchBinder].
 */
class BranchSearchService : Service() {
    companion object {
        /**
         * Explicit intent naming this service, for binding to it.
         */
        fun createIntent(context: Context): Intent = Intent(context, BranchSearchService::class.java)
    }

    /**
     * Every onBind call builds a fresh SearchBinder.
     */
    override fun onBind(intent: Intent?): IBinder? = SearchBinder()

    /**
     * Binder attached under the `IBranchSearchService` interface descriptor.
     */
    class SearchBinder : BinderStub() {
        init {
            // Clients look the binder up by this descriptor, so it must match the name they query.
            attachInterface(this, "io.branch.search.service.IBranchSearchService")
        }
    }
}
