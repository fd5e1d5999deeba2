/*
 * Shows a full-width loading dialog pinned to the bottom of the screen with an optional message,
 * and tells the caller when the user backs out of it.
 */
package app.loading

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.dialog3.ActivityDialog

class LoadingDialog internal constructor(
    context: FragmentActivity,
    private val message: String?,
    private val onBackPressedListener: Dispatchable
) : ActivityDialog(context, R.style.AppDialogTheme) {

    private lateinit var msgLoading: TextView

    override fun onBackPressed() {
        super.onBackPressed()
        // The listener runs only after the base class has handled the back press.
        onBackPressedListener.dispatch()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        // Throws if the layout has no msgLoading view.
        msgLoading = findViewById<TextView>(R.id.msgLoading)!!
        msgLoading.setText(message)
        window?.let {
            it.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.setGravity(Gravity.BOTTOM)
        }
        // Back presses can dismiss the dialog, but touches outside it cannot.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }
}
