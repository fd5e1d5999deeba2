package adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of an [AdapterBase].
 */
open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
