package delegate

import android.content.Intent

/**
 * Receives the result of an activity that DelegateActivity started for the overlay window.
 */
fun interface ActivityResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
