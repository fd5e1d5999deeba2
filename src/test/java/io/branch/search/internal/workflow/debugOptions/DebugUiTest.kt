/*
 * Launches the DebugUi activity and takes the latest AlertDialog. It then finds the dialog's only
 * Switch by walking its view tree. Clicking the switch and draining the main looper must set the
 * stored "debug" option to true.
 */
package io.branch.search.internal.workflow.debugOptions

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import app.debug2.DebugOptionsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The debug screen shows its options in a dialog; flipping the "debug" switch runs the "#debug;"
 * command, which toggles the stored option.
 */
@RunWith(RobolectricTestRunner::class)
class DebugUiTest {

    /**
     * Collects switches depth-first through every ViewGroup. Any other view adds nothing.
     */
    private fun switches(view: View): List<Switch> = when (view) {
        is Switch -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { switches(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun debugSwitchTogglesTheDebugOption() {
        Robolectric.buildActivity(DebugUi::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // single() fails if the dialog holds no switch or more than one.
        val switch = switches(dialog.window!!.decorView).single()
        assertEquals(false, switch.isChecked)

        switch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The option is read as a map value, so an absent key gives null and the assertion fails.
        assertEquals(true, DebugOptionsManager.options["debug"])
    }
}
