/*
 * Checks that a LoadingDialog shows the message it was given in its msgLoading view, and that one
 * back press both closes it and calls its Dispatchable once.
 */
package app.loading

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.mi.appfinder.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadingDialogTest {

    @Test
    fun showsItsMessageAndBackDismissesAndTellsTheListener() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Counting the calls lets the test prove that one back press gives exactly one call.
        var backs = 0
        val dialog = LoadingDialog(activity, "Loading…", Dispatchable { backs++ })
        dialog.show()
        assertEquals("Loading…", dialog.findViewById<TextView>(R.id.msgLoading)!!.text.toString())

        dialog.onBackPressed()

        assertEquals(1, backs)
        assertTrue(!dialog.isShowing)
    }
}
