package com.zeus.gmc.sdk.mobileads.columbus.internal.c2cic2

import android.content.Context
import app.finder4.FinderSdkManager

/**
 * A runnable whose job is picked by kind. Kind 2 inits the finder SDK again with the context in
 * first, then runs the preload in second.
 */
class b_2(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                FinderSdkManager.init(first as Context)
                (second as Runnable).run()
            }
            // The settings fragment's permission requests, once granted: the scope the callback waits on is applied.
            19 -> (second as app.search.settings.Observer?)?.restorePreference()
            20 -> (second as Runnable).run()
        }
    }
}
