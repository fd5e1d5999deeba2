/*
 * Fills a result row. A GameEntity shows its game name and no badge; any other entry shows its
 * title, with a SpannableString reduced to plain text, plus a badge and tag 101. Every row then
 * loads its icon through FinderSdkManager.
 */
package app.feed

import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.finder4.FinderSdkManager
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.GameEntity

class EntryViewHolder(itemView: View) : EntityViewHolder(itemView) {

    /**
     * The creating adapter assigns these after construction; a bind before that throws.
     */
    lateinit var iconView: ImageView
    lateinit var titleView: TextView
    lateinit var badgeView: ImageView
    lateinit var actionView: ImageView

    override fun bind(appInfo: FinderEntity, position: Int) {
        // Positions 0 to 2 get one action image, and position 3 and later get the other.
        val resId = if (position > 2) 2131231072 else 2131231071
        actionView.setImageResource(resId)

        if (appInfo is GameEntity) {
            titleView.text = appInfo.gameName
            badgeView.visibility = View.GONE
        } else {
            val title = appInfo.title
            if (title is SpannableString) {
                titleView.text = title.toString()
            } else {
                titleView.text = title
            }

            badgeView.visibility = View.VISIBLE
            itemView.tag = 101
        }

        FinderSdkManager.loadImage2(iconView, appInfo)
    }
}
