/*
 * Binds each app's title to a centered single-line TextView whose click opens that entity; the
 * empty state reuses the same cell, blanked. Setting apps or showEmpty does not notify the
 * adapter, so the row changes only after a notify call.
 */
package app.feed

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mi.appfinder.common.bean.FinderEntity

/** The zero page's suggested-apps row: one cell per app, or a single empty cell when showEmpty is set. */
class AppSuggestionAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var showEmpty = false
    var apps: List<FinderEntity> = emptyList()

    override fun getItemCount() = if (showEmpty) 1 else apps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cell = TextView(parent.context)
        cell.gravity = Gravity.CENTER
        cell.maxLines = 1
        return object : RecyclerView.ViewHolder(cell) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = holder.itemView as TextView
        if (showEmpty) {
            cell.text = ""
            // A recycled cell may still carry an app's click listener, so it is cleared here.
            cell.setOnClickListener(null)
            return
        }
        val entity = apps[position]
        cell.text = entity.title
        cell.setOnClickListener { entity.open(context) }
    }
}
