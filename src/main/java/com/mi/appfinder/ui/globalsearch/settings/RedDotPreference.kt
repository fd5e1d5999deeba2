/*
 * A preference row with a custom layout whose red dot view is shown or hidden on each bind
 * according to the showRedDot flag, which starts true.
 */
package com.mi.appfinder.ui.globalsearch.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

open class RedDotPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {
    @JvmField
    var showRedDot = true

    /**
     * Rebinds the row, so a changed showRedDot shows at once.
     */
    fun refreshRedDot() {
        notifyChanged()
    }

    init {
        layoutResource = R.layout.layout_dynamic_preference
    }

    final override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // If the layout has no reddot view, nothing happens.
        holder.findViewById(R.id.reddot)?.visibility = if (showRedDot) View.VISIBLE else View.GONE
    }
}
