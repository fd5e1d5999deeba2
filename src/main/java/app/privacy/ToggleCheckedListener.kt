package app.privacy

import android.view.View
import android.widget.CompoundButton
import app.debug.DebugOptionsPanel
import app.search.holder.TaggedWrapperHolder
import com.google.android.material.chip.Chip
import com.xiaomi.debug.AdInspectorActivity
import io.sentry.MixedUiHelper
import miuix.appcompat.app.p_2

/**
 * `type` decides what `target` must be. A mismatched target throws ClassCastException.
 */
class ToggleCheckedListener(val target: Any, val type: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
        when (this.type) {
            0 -> {
                val holder = this.target as MixedUiHelper
                // The other view is enabled only while this box is checked.
                holder.f().findViewById<View>(2131427684).isEnabled = z
            }
            1 -> {
                // If the dialog or its button is null, nothing happens.
                val dialog = (this.target as TaggedWrapperHolder).target as p_2?
                if (dialog != null) {
                    val button = dialog.l.D
                    if (button != null) {
                        button.isEnabled = z
                    }
                }
            }
            2 -> {
                io.branch.search.internal.workflow.debugOptions.a.a(this.target as DebugOptionsPanel, compoundButton, z)
            }
            3 -> {
                val chip = this.target as Chip
                // Forwarded only when the chip has a listener set.
                val onCheckedChangeListener = chip.o
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, z)
                }
            }
            else -> {
                // Any other type, negative ones included, treats target as an array of
                // CompoundButton.
                AdInspectorActivity.rememberSelectedFrom(this.target as Array<CompoundButton>, compoundButton, z)
            }
        }
    }
}
