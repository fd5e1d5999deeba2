package adapter

import android.view.View

/** Binds one item's data into a view inflated for it. */
interface ItemBinder<T> {
    fun bind(view: View, info: T)
}
