/*
 * Sets a host view's accessibility node info according to kind, always calling super first so the
 * default info is filled in before it is adjusted. Kind 0 labels the node by a search input's edit
 * text, kind 1 picks one of two string resources by a card holder's expanded state, and any other
 * kind uses data as the description and reports the node as a Button. data must match kind, or the
 * cast throws ClassCastException.
 */
package app.ui

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import app.finder.holder.BaseCardViewHolder

/** Fills in accessibility info for a view from [data]; [kind] selects what is filled in. */
class AccessibilityDispatcher(
    @JvmField val data: Any?,
    @JvmField val kind: Int,
) : View.AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfo,
    ) {
        when (kind) {
            0 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                (data as SearchInputHolder).apply {
                    val editText = inputLayout.editText
                    // With no edit text in the layout, the node is left unlabelled.
                    if (editText != null) {
                        info.setLabeledBy(editText)
                    }
                }
            }
            1 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                val holder = data as BaseCardViewHolder
                info.contentDescription = holder.itemView.context.getString(
                    if (holder.isExpandedState) 2131952781 else 2131952782
                )
            }
            else -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // The nullable cast lets null data clear the description.
                info.contentDescription = data as CharSequence?
                info.setClassName(Button::class.java.name)
            }
        }
    }
}
