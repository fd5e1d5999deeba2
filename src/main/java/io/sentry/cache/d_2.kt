package io.sentry.cache

import android.view.View

/**
 * A Runnable whose kind picks what it does with target and payload. Kind 29 is posted on the
 * news card's scroll-to-top button: the button starts hidden until a page scrolls (target: the
 * button, payload: the zero page adapter).
 */
class d_2(val kind: Int, val target: Any?, val payload: Any?) : Runnable {
    override fun run() {
        when (kind) {
            29 -> (target as View).visibility = View.GONE
        }
    }
}
