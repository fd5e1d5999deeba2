/*
 * Keeps the card's JumpToBrowserView, which is assigned after construction; reading it before then
 * throws UninitializedPropertyAccessException.
 */
package app.finder.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mi.appfinder.ui.globalsearch.searchPage.JumpToBrowserView

/** The "search in the browser" card. */
class JumpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var jumpView: JumpToBrowserView
}
