/*
 * Hides the soft keyboard in response to touches, with two behaviours chosen by mode, and always
 * returns false so the touched view still handles each event. Mode 0 watches a RecyclerView and
 * passes touches on the idle list to the owning adapter's gesture detector. The other mode keeps
 * the last y of a drag in a shared FloatRef. ACTION_DOWN seeds it, and each ACTION_MOVE compares
 * against it and then overwrites it, starting the next page load when the news list is dragged
 * upward at its bottom.
 */
package app.feed

import android.content.SharedPreferences
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView
import app.bridge.CallbackBridge
import app.bridge.DelegateWrapper
import app.delegate.TaggedDelegate
import app.news.NewsListFragment
import app.search.animation.SearchContainerHolder
import app.search.config2.SearchPrefs
import kotlin.jvm.internal.Ref

class KeyboardTouchListener(val mode: Int, val state: Any?, val owner: Any?) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (mode) {

            0 -> {
                // The preference defaults to 0, and only the value 2 keeps the keyboard open on
                // this touch.
                val closeWhere = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("keyboard_close_blank", 0)
                val list = state as RecyclerView
                if (2 != closeWhere) {
                    val layoutManager = list.layoutManager
                    val bar = SearchContainerHolder.getSearchBarController()
                    if (null != bar && bar.isImeVisible()) bar.hideInputMethod()
                }
                // The gesture detector only sees events aimed at the list itself while it is not
                // scrolling, so touches on child views and touches during a scroll are not passed
                // on.
                if (view == list && list.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    ((owner as ZeroPageListAdapter).lazyDelegate.value as GestureDetectorCompat).onTouchEvent(event)
                }
                return false

            }
            else -> {

                val lastVisibleY: Ref.FloatRef = state as Ref.FloatRef
                when (event.action) {
                    // It stops the parent from intercepting this gesture
                    // and records the starting y.
                    MotionEvent.ACTION_DOWN -> {
                        val parent: ViewParent = view.parent
                        parent.requestDisallowInterceptTouchEvent(true)
                        lastVisibleY.element = event.y
                    }
                    // Any vertical movement since the last event hides
                    // the keyboard.
                    MotionEvent.ACTION_MOVE -> {
                        val touchY: Float = event.y
                        if (Math.abs(touchY - lastVisibleY.element) > 0.0f) {
                            val bar = SearchContainerHolder.getSearchBarController()

                            if (bar != null && bar.isImeVisible()) {
                                bar.hideInputMethod()
                            }
                        }
                        val mReplyRollMetaBean = owner as NewsListFragment
                        val list = mReplyRollMetaBean.newsListRV
                        // Starting a load ends the check; otherwise the adapter's load-more footer is cleared at the bottom.
                        run check@{
                            // canScrollVertically(1) being false means the list is at its bottom,
                            // and touchY below the previous y means the finger moved up. For
                            // example, a move from y 500 to 480 at the bottom qualifies when more
                            // pages exist and no refresh is pending.
                            if (!list.canScrollVertically(1) && touchY < lastVisibleY.element && !mReplyRollMetaBean.pendingRefresh && mReplyRollMetaBean.hasMore) {
                                if (!mReplyRollMetaBean.adapter.hasMore && !mReplyRollMetaBean.adapter.firstLoading) {
                                    // Set before loading so that later MOVE events fail the
                                    // pendingRefresh test and do not start a second load while it
                                    // stays true.
                                    mReplyRollMetaBean.pendingRefresh = true
                                    mReplyRollMetaBean.adapter.setHasMore(true)
                                    when (mReplyRollMetaBean.mCurChannel) {
                                        "game" -> mReplyRollMetaBean.loadCategory(TaggedDelegate(mReplyRollMetaBean, 23), mReplyRollMetaBean.category, true)

                                        "purun_live" -> mReplyRollMetaBean.loadCategory(
                                            CallbackBridge(mReplyRollMetaBean),

                                            mReplyRollMetaBean.sportsCid,
                                            true,
                                        )

                                        else -> mReplyRollMetaBean.loadNews(DelegateWrapper(mReplyRollMetaBean), true)
                                    }
                                    return@check
                                }
                            }
                            if (!mReplyRollMetaBean.hasMore && !mReplyRollMetaBean.newsListRV
                                    .canScrollVertically(1)
                            ) {
                                mReplyRollMetaBean.adapter.setHasMore(false)
                            }
                        }
                        // Because this runs on every move, each step of the drag is compared with
                        // the one before it, not with the ACTION_DOWN position.
                        lastVisibleY.element = touchY
                    }
                }
                return false
            }


        }
    }
}
