/*
 * Runs one deferred job chosen by an integer kind, casting the three stored objects to whatever
 * that job needs. Kind 9 hands two nullable strings to a search launch handler, and kind 21
 * rebuilds a news fragment's list with a new adapter filled from the fragment's own state and a
 * result object. Every other kind loads an activity icon into an image view.
 */
package app.finder.holder

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.activity.x_2
import app.feed.FeedAdapter
import app.search8.SearchLaunchHandler
import app.icons.ActivityIconKey
import app.search.ImageUtils
import app.finder5.AppLaunchResultHandler
import app.live.LiveConfig
import search.match.SearchMatch
import app.news.ChannelRefreshAction
import app.news.ExposureCheckTask
import app.news.NewsListFragment
import app.search.config2.SearchPrefs
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsDataResult

/**
 * Shared [Runnable] that runs one of several deferred tasks, selected by [kind],
 * on the objects it was created with.
 */
class TaskRunnable(
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    @JvmField val payload: Any?,
    @JvmField val kind: Int
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // The kind fixes the types that target, argument and payload must have, so creating this
        // with a mismatched kind makes a cast fail with ClassCastException when it runs.
        when (kind) {
            9 -> {
                (target as SearchLaunchHandler).applyQuery(argument as String?, payload as String?)
            }

            21 -> {
                val fragment = target as NewsListFragment
                // Nothing happens unless the fragment is still added, still has a view and is not
                // detached.
                if (fragment.isAdded && fragment.view != null && !fragment.isDetached) {
                    // Old rows are removed before a new adapter replaces the previous one.
                    fragment.newsListRV.removeAllViews()
                    val context = fragment.mContext as Context
                    val newsAdapter = FeedAdapter(context, fragment.mCurChannel)
                    fragment.adapter = newsAdapter
                    fragment.newsListRV.adapter = newsAdapter

                    // The adapter is marked user-visible only if the fragment is resumed at the
                    // moment this runs.
                    if (fragment.isResumed) {
                        fragment.adapter.setUserVisible(true)
                    }
                    fragment.adapter.setLoadingMore(false)

                    val adapter = fragment.adapter
                    adapter.traceId = argument as String?
                    adapter.channel = fragment.mCurChannel
                    adapter.channelTitle = fragment.mChannelTitle

                    val adapter2 = fragment.adapter
                    adapter2.fromSource = fragment.mFromSource
                    adapter2.fromPage = fragment.mFromPage
                    val mSportMode = fragment.tiktokType
                    adapter2.sportMode = mSportMode
                    adapter2.isSubPage = fragment.mIsSubPage

                    val result = payload as NewsDataResult
                    // The more-action link and its click handler are set only when the fragment's
                    // tiktokType is the sports value.
                    if (mSportMode == "tiktok_sports") {
                        val data = result.data
                        fragment.adapter.moreAction = data?.moreAction
                        fragment.adapter.onMoreClick = ChannelRefreshAction(fragment, 1)
                    }

                    val adapter3 = fragment.adapter
                    val newsList = fragment.docs
                    val items = adapter3.items
                    // The adapter's items are replaced by the fragment's docs, and the whole range
                    // is reported as inserted; for example, 12 docs give a start of 0 and a count
                    // of 12.
                    items.clear()
                    items.addAll(newsList)
                    adapter3.notifyItemRangeInserted(0, items.size)

                    val adapter4 = fragment.adapter
                    val refreshTag = fragment.mRefreshTag
                    // The refresh tag is written only when it differs from the adapter's current
                    // one.
                    if (adapter4.refreshTag != refreshTag) {
                        adapter4.refreshTag = refreshTag
                    }

                    if (fragment.mCurChannel == "purun_live") {
                        fragment.adapter.liveInfo = fragment.mLiveInfo
                    }

                    // For ai_tools, load-more is always off. For tiktok_word in sports mode it is
                    // also off, but the fragment flag is reset to false, so later runs on other
                    // channels start from false. Every other channel copies the fragment flag.
                    if (fragment.mCurChannel == "ai_tools") {
                        fragment.adapter.setLoadMoreDisabled(true)
                    } else if (fragment.mCurChannel == "tiktok_word" && fragment.tiktokType == "tiktok_sports") {
                        fragment.adapter.setLoadMoreDisabled(true)
                        fragment.mLoadMoreDisabled = false
                    } else {
                        fragment.adapter.setLoadMoreDisabled(fragment.mLoadMoreDisabled)
                    }

                    fragment.adapter.onItemClick = ChannelRefreshAction(fragment, 0)

                    val banners = result.data?.banners
                    // Banners are added only when the list is non-null and non-empty.
                    if (!banners.isNullOrEmpty()) {
                        fragment.adapter.addBanners(banners.toList())
                    }

                    if (fragment.mCurChannel == "game" && SearchPrefs.getGameTabMode() == 2) {
                        fragment.adapter.onGameClick = ChannelRefreshAction(fragment, 15)
                    }

                    // Posting defers the exposure check until the list view's queued work, such as
                    // layout, has run.
                    fragment.newsListRV.post(ExposureCheckTask(fragment, 1))
                    if (fragment.mCurChannel == "purun_live") {
                        // A null share link counts as empty, and an empty one is never passed on.
                        val mNewsShareLink = fragment.mNewsShareLink ?: ""
                        if (mNewsShareLink.length > 0) {
                            val liveIds = LiveConfig.liveIds
                            x_2.setLiveShareLink(mNewsShareLink)
                        }
                    }
                }
            }

            else -> {
                // Any kind other than 9 or 21 ends up here.
                val iconRequest = (target as AppLaunchResultHandler).launcher
                // The icon key uses the hash code of the match's user handle, not the handle
                // itself.
                val userId = (payload as SearchMatch).userHandle.hashCode()
                val intent = argument as Intent?
                val activityIconKey = ActivityIconKey(userId, intent)
                val iconView = iconRequest.primary as ImageView
                // The size is read when this runs, so a view that has not been laid out yet
                // reports 0 for both.
                val targetWidth = iconView.width
                val targetHeight = iconView.height
                val context = iconView.context
                // The same icon size value is passed in two argument slots.
                val iconSize = iconRequest.value
                ImageUtils.loadImageWithDefaults(
                    context,
                    activityIconKey,
                    iconView,
                    targetWidth,
                    targetHeight,
                    iconSize,
                    null,
                    iconSize,
                    null,
                    -1,
                    null,
                    null
                )
            }
        }
    }
}
