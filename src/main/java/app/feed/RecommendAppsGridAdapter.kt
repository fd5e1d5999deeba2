package app.feed

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mi.appfinder.common.bean.FinderEntity

/** The zero page's recommended-apps grid: one cell per app, showing its title and opening it on a tap. */
class RecommendAppsGridAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val apps: MutableList<FinderEntity> = ArrayList()

    /** Packages the AI recommended, reported as miai_output with the app's exposure. */
    var aiPackages: List<String>? = null

    fun setApps(list: MutableList<FinderEntity>?) {
        apps.clear()
        if (list != null) apps.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = apps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cell = TextView(parent.context)
        cell.gravity = Gravity.CENTER
        cell.maxLines = 1
        return object : RecyclerView.ViewHolder(cell) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val entity = apps[position]
        val cell = holder.itemView as TextView
        cell.text = entity.title
        cell.setOnClickListener { entity.open(context) }
    }
}
