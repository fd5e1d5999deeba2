/*
 * Lists the image-search function labels. Each row is inflated at 30% of the screen width and
 * shows its label. A tap on the text calls the shared DispatchLambda with that row's position, and
 * the activity uses the position to select the function.
 */
package app.imagesearch

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity

class FunctionAdapter(@JvmField val activity: ImageSearchCameraActivity, val items: List<Any?>, @JvmField val clickHandler: DispatchLambda) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.getContext()).inflate(2131624218, parent, false)
        // Example: a screen 1080 pixels wide gives rows 324 pixels wide.
        view.getLayoutParams()?.let { it.width = (parent.getContext().getResources().getDisplayMetrics().widthPixels * 0.3).toInt() }
        return TextViewHolder(view).apply {
            textView = view.findViewById(2131427513)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as TextViewHolder
        holder.textView.text = items[position] as CharSequence
        // The listener captures this bind's position; a recycled row gets a new listener each time
        // it is bound.
        holder.textView.setOnClickListener { clickHandler.invoke(position) }
        holder.textView.contentDescription = "${items[position]}\n${activity.getString(2131952715)}"
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
