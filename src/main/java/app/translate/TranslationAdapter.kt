/*
 * Adapts one RecyclerView to one of two data sources, fixed through the public constructors. Every
 * override branches on kind and casts data back to the matching type. Kind 0 binds origin and
 * translation text into TranslationViewHolder rows. Kind 1 reads a GalleryPreference: the row
 * count is p1.size, and each row inflates the layout p1[position] through j1. Titles come from m1
 * and summaries from n1.
 */
package app.translate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ad.AccessibilityDelegate
import androidx.core.view.ViewCompat
import app.delegate.GalleryViewHolder
import com.mi.ai.search.business.imageSearch.model.TranslationInfo
import miuix.preference.GalleryPreference

// kind 0 lists translation results, 1 backs a gallery preference
class TranslationAdapter private constructor(private val kind: Int, @JvmField val data: Any) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Use this constructor when data must be an ArrayList of TranslationInfo, since bind and count
     * cast to that type.
     */
    constructor(resultList: ArrayList<TranslationInfo>) : this(0, resultList)

    constructor(preference: GalleryPreference) : this(1, preference)

    override fun getItemCount(): Int {
        return when (kind) {
            0 -> {
                val list = data as ArrayList<TranslationInfo>
                list.size
            }
            else -> {
                val pref = data as GalleryPreference
                // The count follows p1 alone. When m1 or n1 is shorter, the extra rows simply hide
                // their title or summary.
                pref.p1.size
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (kind) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.translation_item, parent, false)
                return TranslationViewHolder(view)
            }
            else -> {
                val pref = data as GalleryPreference
                // The view is inflated with attachToRoot false, so RecyclerView attaches it later.
                val itemView = pref.j1.inflate(R.layout.gallery_preference_item, parent, false)
                val holder = GalleryViewHolder(itemView)
                holder.titleView = itemView.findViewById(R.id.miuix_prefrence_gallery_preference_title)
                val summary = itemView.findViewById<TextView>(R.id.miuix_prefrence_gallery_preference_summary)
                holder.summaryView = summary
                // With neither titles nor summaries, both text views start hidden.
                if (pref.m1 == null && pref.n1 == null) {
                    holder.titleView.visibility = View.GONE
                    summary.visibility = View.GONE
                }
                return holder
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            0 -> {
                val viewHolder = holder as TranslationViewHolder
                // The position indexes the same list that getItemCount measures.
                val item = (data as ArrayList<TranslationInfo>)[position]
                viewHolder.originView.text = item.origin
                viewHolder.translationView.text = item.translation
            }
            else -> {
                val viewHolder = holder as GalleryViewHolder
                val container = viewHolder.itemView as ViewGroup
                // A child count of 3 is read as a view left at index 0 by an earlier bind.
                // Removing it before addView(view, 0) keeps recycled holders from stacking views.
                if (container.childCount == 3) {
                    container.removeViewAt(0)
                }
                val pref = data as GalleryPreference
                val resId = pref.p1[position]
                val view = pref.j1.inflate(resId, viewHolder.itemView as ViewGroup, false)
                container.addView(view, 0)
                val titles = pref.m1
                val titleView = viewHolder.titleView
                // For example, with two titles the row at position 3 hides its title, and
                // positions 0 and 1 show titles[0] and titles[1].
                if (titles == null || position >= titles.size) {
                    titleView.visibility = View.GONE
                } else {
                    titleView.visibility = View.VISIBLE
                    titleView.text = titles[position]
                }
                val summaries = pref.n1
                val summaryView = viewHolder.summaryView
                if (summaries == null || position >= summaries.size) {
                    summaryView.visibility = View.GONE
                } else {
                    summaryView.visibility = View.VISIBLE
                    summaryView.text = summaries[position]
                }
                // With h1 set and a title shown, q1 becomes the one accessibility node.
                // The title, summary, inflated view and u1 are excluded.
                if (pref.h1 && titleView.visibility == View.VISIBLE) {
                    pref.q1.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    titleView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    summaryView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    view?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    pref.u1?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    // The delegate receives this adapter and kind 9. It is attached to q1 again on
                    // every bind that meets the condition.
                    ViewCompat.setAccessibilityDelegate(pref.q1, AccessibilityDelegate(this, 9))
                }
            }
        }
    }
}
