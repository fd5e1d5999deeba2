/*
 * Backs a RecyclerView in one of two modes, fixed by the constructor used. Kind 0 lists language
 * codes, shows each by its resource-resolved name and marks the row at selectedPosition;
 * LanguageItemClickListener handles clicks and updates selectedPosition and the view model. Kind 1
 * repeats its items without end and hands the binding of each item to an ItemClickListener, while
 * selectedPosition holds the layout resource to inflate.
 */
package app.translate

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.config2.SystemUtil
import app.search9.ItemClickListener
import app.search9.SimpleViewHolder
import androidx.recyclerview.widget.RecyclerView

/**
 * LanguageAdapter displays the list of languages in the RecyclerView and highlights the selected one.
 * It also serves as an endlessly looping adapter whose items are bound through an [ItemClickListener].
 */
class LanguageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Selected row, or the item layout in the looping mode
    var selectedPosition: Int
    val items: List<Any>
    /**
     * Holds the ImageSearchViewModel in kind 0 and the ItemClickListener in kind 1; each branch
     * casts it back.
     */
    val source: Any
    val kind: Int

    constructor(languageList: ArrayList<String>, viewModel: ImageSearchViewModel) {
        items = languageList
        source = viewModel
        // Points at the row of the working value for the edited tab. indexOf gives -1 when the
        // value is not in this list, and then no row is highlighted.
        selectedPosition = if (viewModel.isInitialized()) {
            languageList.indexOf(viewModel.getSearchResult().value)
        } else {
            languageList.indexOf(viewModel.getLoadingState().value)
        }
        kind = 0
    }

    constructor(selectedPosition: Int, data: List<Any>, listener: ItemClickListener) {
        this.selectedPosition = selectedPosition
        this.items = data
        this.source = listener
        this.kind = 1
    }

    /**
     * With more than one item the count is Int.MAX_VALUE, so scrolling never reaches an end. With
     * one or zero items the real count is kept, so nothing loops.
     */
    public override fun getItemCount(): Int = when (kind) {
        0 -> items.size
        else -> if (items.size > 1) Int.MAX_VALUE else items.size
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            0 -> {
                holder as LanguageViewHolder
                val context = holder.itemView.getContext()
                val item = items[position] as String
                val resourceId = context.getResources().getIdentifier(
                    "ai_search_translate_language_${item}", "string", context.getPackageName()
                )
                val languageStr = if (resourceId != 0) context.getResources().getString(resourceId) else "unknown"
                holder.label.text = languageStr

                // Both branches set every property, because a recycled holder keeps the look of
                // its previous row.
                if (selectedPosition == position) {
                    holder.itemView.setBackgroundColor(
                        Color.parseColor(if (SystemUtil.isLightMode(context)) "#1A3482FF" else "#33277AF7")
                    )
                    holder.label.isSelected = true
                    holder.checkIcon.visibility = View.VISIBLE
                    holder.label.contentDescription =
                        context.getString(R.string.ai_search_translate_language_selected_content, languageStr) +
                        ". " + context.getString(R.string.ai_search_translate_language_select_a11y_tip)
                } else {
                    holder.itemView.setBackgroundColor(Color.parseColor("#00000000"))
                    holder.label.isSelected = false
                    // INVISIBLE rather than GONE keeps the icon's space in the layout when the row
                    // is not selected.
                    holder.checkIcon.visibility = View.INVISIBLE
                    holder.label.contentDescription =
                        context.getString(R.string.ai_search_translate_language_selected_content, languageStr) +
                        ". " + context.getString(R.string.ai_search_translate_language_unselect_a11y_tip)
                }
                // A new listener per bind carries this row's code and display name; the row
                // position itself is read from the holder at click time.
                holder.itemView.setOnClickListener(
                    LanguageItemClickListener(this, holder, item, context, languageStr)
                )
            }

            else -> {
                holder as SimpleViewHolder
                // Maps the virtual position onto the real list: with 3 items, position 7 gives
                // index 1.
                val index = position % items.size
                (source as ItemClickListener).onItemClick(holder.itemView, items[index])
            }
        }
    }

    /**
     * Kind 1 inflates selectedPosition as a layout id and forces it to fill the parent in both
     * directions, so each item takes the whole RecyclerView.
     */
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (kind) {
            0 -> LanguageViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false)
            )

            else -> SimpleViewHolder(
                LayoutInflater.from(parent.getContext())
                    .inflate(selectedPosition, parent, false)
                    .apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
            )
        }
    }

}
