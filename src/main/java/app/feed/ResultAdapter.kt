/*
 * Shows either five placeholder rows or the entries of mData, as placeholderMode selects.
 * Placeholder rows are plain EntityViewHolders that bind nothing. Real rows are EntryViewHolders
 * whose views are wired here after inflation. Binding a GameEntity attaches a MatchClickHandler,
 * while any other entry is treated as a NativeFinderEntity whose impressions are tracked on the
 * row.
 */
package app.feed

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads2.NativeFinderEntity
import app.cache.base.PreloadAdShowEvent
import app.hermes.JsEngineHolder
import app.fenvevik.MatchClickHandler
import camera.capture.StringBuilderFactory
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.GameEntity

class ResultAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var mData: List<FinderEntity?>
    var placeholderMode = true
    private val placeholderCount = 5

    override fun getItemCount(): Int {
        // mData is lateinit, so it must be set before placeholderMode turns false.
        return if (placeholderMode) placeholderCount else mData.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (placeholderMode) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val entityHolder = holder as EntityViewHolder
        if (!placeholderMode) {
            // A null entry in mData throws here.
            val entity = mData[position]!!
            entityHolder.bind(entity, position)
            if (entity is GameEntity) {
                entityHolder.itemView.setOnClickListener(
                    MatchClickHandler(11, entity, this)
                )
            } else {
                // Only GameEntity and NativeFinderEntity items are expected; any other type fails
                // this cast.
                val zeroEntity = entity as NativeFinderEntity
                // A preloaded ad triggers the "native" preload-show report on every bind.
                if (zeroEntity.isPreload) {
                    val source = PreloadAdShowEvent.sourceId
                    com.bumptech.glide.d_2.reportPreloadAdShow("native")
                }
                zeroEntity.trackImpressions(entityHolder.itemView, JsEngineHolder(zeroEntity, 16))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The holder type follows viewType, which reflects placeholderMode. Placeholder
        // holders take no view lookups.
        if (viewType == 1) {
            val view = StringBuilderFactory.inflate(context, 2131623989, parent, false, "inflate(...)")
            return EntityViewHolder(view)
        }

        val view = StringBuilderFactory.inflate(context, 2131623988, parent, false, "inflate(...)")
        val holder = EntryViewHolder(view)
        // The lateinit views of EntryViewHolder are filled here, before any bind reads them.
        holder.iconView = view.findViewById(2131428176)
        holder.badgeView = view.findViewById(2131428205)
        holder.titleView = view.findViewById(2131428178)
        holder.actionView = view.findViewById(2131428183)
        view.context.resources.getDimensionPixelSize(2131165273)
        view.setOnTouchListener(TouchFeedbackListener(view, 0))
        return holder
    }
}
