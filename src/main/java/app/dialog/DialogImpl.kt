package app.dialog

import android.app.Dialog

/** A dialog shown by a wrapper; dismissDialog closes it if it is showing. */
class DialogImpl(@JvmField val dialog: Dialog) {
    companion object {
        @JvmStatic
        fun dismissDialog(impl: DialogImpl) {
            if (impl.dialog.isShowing) impl.dialog.dismiss()
        }
    }
}
