package app.ui

import com.google.android.material.textfield.TextInputLayout

/** The text input whose edit text labels the node that AccessibilityDispatcher kind 0 fills in. */
class SearchInputHolder(@JvmField val inputLayout: TextInputLayout)
