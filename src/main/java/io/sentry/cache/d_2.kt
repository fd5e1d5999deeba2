package io.sentry.cache

import android.view.View
import app.feed.ZeroPageListAdapter

/** Posted on the news card's scroll-to-top button (kind 29): it starts hidden until a page scrolls. */
class d_2(val kind: Int, val view: View, val adapter: ZeroPageListAdapter) : Runnable {
    override fun run() {
        view.visibility = View.GONE
    }
}
