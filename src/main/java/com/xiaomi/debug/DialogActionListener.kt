package com.xiaomi.debug

import android.content.DialogInterface

/**
 * A dialog's cancel button (kind 3, the history clear dialog): it only closes the dialog.
 */
class DialogActionListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
