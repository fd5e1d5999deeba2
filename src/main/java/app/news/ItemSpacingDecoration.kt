/*
 * Gives every list item the same left and right insets and no top or bottom inset, sized by kind.
 */
package app.news

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.overlay.SearchUtils

internal class ItemSpacingDecoration(private val context: Context, private val kind: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Kind 0 puts 4 dp on each side, so neighbouring items end up 8 dp apart. Any other kind
        // uses 6 dp, giving 12 dp.
        when (kind) {
            0 -> outRect[SearchUtils.dpToPx(4f, context), 0, SearchUtils.dpToPx(4f, context)] = 0
            else -> outRect[SearchUtils.dpToPx(6f, context), 0, SearchUtils.dpToPx(6f, context)] = 0
        }
    }
}
