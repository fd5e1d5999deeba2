/*
 * Binds one of three row kinds chosen by viewType: 0 shows the doc title and icon, 1 pushes the
 * doc's Olympic game list into a ZeroPageAdapter, and any other value pushes its medal list into a
 * MedalAdapter. The untyped adapter and iconView fields must be set from outside before bind, with
 * types matching viewType, because bind casts them without checks.
 */
package app.news

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.feed.NewsViewHolderBase
import app.search.ImageUtils.Companion.loadImageWithDefaults
import zeropage.ZeroPageAdapter
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo

class MultiTypeViewHolder(itemView: View, val viewType: Int) :
    NewsViewHolderBase(itemView) {
    /**
     * Holds a TextView for viewType 0, a ZeroPageAdapter for 1 and a MedalAdapter otherwise; a
     * null or mismatched value makes the cast in bind throw.
     */
    var adapter: Any? = null
    /**
     * Only read for viewType 0, where it must be an ImageView.
     */
    var iconView: Any? = null

    override fun bind(info: NewsViewHolderInfo) {
        when (viewType) {
            0 -> {
                (adapter as TextView).run {
                    this.text = info.doc.title
                }
                (iconView as ImageView).run {
                    // A null icon becomes empty, so missing and empty icons both hide the view
                    // with INVISIBLE, which keeps its space in the row.
                    val icon = info.doc.icon ?: ""
                    if (icon.isEmpty()) {
                        visibility = View.INVISIBLE
                    } else {
                        visibility = View.VISIBLE
                        val icon = info.doc.icon
                        if (TextUtils.isEmpty(icon)) {
                            setImageResource(R.drawable.default_app_icon)
                        } else {
                            // Passes 0 where the other holders pass their corner radius.
                            loadImageWithDefaults(
                                this.context,
                                icon,
                                this,
                                layoutParams.width,
                                layoutParams.height,
                                -1,
                                null,
                                -1,
                                null,
                                0,
                                null,
                                null
                            )
                        }
                    }
                }
            }

            1 -> {
                val game = info.doc.olympicGameInfo
                // A null or empty list skips updateData, leaving the adapter with the previous
                // doc's games.
                if (!game.isNullOrEmpty()) {
                    (adapter as ZeroPageAdapter).run {
                        val newGameList = game
                        updateData(
                            newGameList,
                            info.seeMoreUrl,
                            info.channelId,
                            info.channelRank
                        )
                    }
                }
            }

            else -> {
                // This branch covers every viewType other than 0 and 1. A null or empty medal list
                // likewise leaves the adapter unchanged.
                val medals = info.doc.olympicMedalsInfo
                if (!medals.isNullOrEmpty()) {
                    (adapter as MedalAdapter).run {
                        var newMedalList = medals
                        updateData(
                            newMedalList,
                            info.seeMoreUrl,
                            info.channelId,
                            info.channelRank
                        )
                    }
                }
            }
        }
    }
}
