/*
 * Base row holder whose bind does nothing; ResultAdapter uses it as is for placeholder rows.
 */
package app.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mi.appfinder.common.bean.FinderEntity

open class EntityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open fun bind(appInfo: FinderEntity, position: Int) {
    }
}
