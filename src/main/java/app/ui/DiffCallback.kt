package app.ui

import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageView

/** A password field's show/hide toggle: refresh() shows on the toggle whether the text is masked. */
open class DiffCallback(@JvmField val passwordField: EditText?, @JvmField val toggle: ImageView?) {
    fun refresh() {
        toggle?.isActivated = passwordField?.transformationMethod !is PasswordTransformationMethod
    }
}
