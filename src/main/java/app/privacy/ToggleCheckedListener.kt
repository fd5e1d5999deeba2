/*
 * Checkbox listener that copies the box's checked state onto a button. Type 0 toggles the agree
 * button in the holder's root view, type 1 toggles the positive button of the wrapped AlertDialog,
 * and any other type does nothing.
 */
package app.privacy

import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import app.R
import app.tagged.TaggedWrapper
import io.sentry.MixedUiHelper

class ToggleCheckedListener(val target: Any, val type: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, z: Boolean) {
        when (this.type) {
            0 -> {
                val holder = this.target as MixedUiHelper
                // The agree button is enabled only while this box is checked.
                holder.rootView.findViewById<View>(R.id.btn_agree).isEnabled = z
            }
            1 -> {
                val dialog = (this.target as TaggedWrapper).target as AlertDialog?
                dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = z
            }
        }
    }
}
