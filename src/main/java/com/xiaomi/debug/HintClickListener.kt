package com.xiaomi.debug

import android.content.DialogInterface

/**
 * The hint guide dialog's button: it closes the dialog.
 */
class HintClickListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
