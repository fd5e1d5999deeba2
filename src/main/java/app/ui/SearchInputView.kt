package app.ui

import android.view.View
import android.widget.EditText

/** The search input with its clear button, which shows only while there is text to clear. */
open class SearchInputView(@JvmField val input: EditText?, @JvmField val clearButton: View?) {
    fun updateState() {
        clearButton?.visibility = if (input?.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
