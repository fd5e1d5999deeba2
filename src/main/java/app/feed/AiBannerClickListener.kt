package app.feed

import android.view.View

/** The AI search banner (kind 0) and its search box (kind 1): both run the zero page's guide click task. */
class AiBannerClickListener(val adapter: ZeroPageListAdapter, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.defaultAction()
    }
}
