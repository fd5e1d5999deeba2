package app.accessibility

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button

/**
 * Makes a translation language label read as a button (kinds 1 and 2 in the language dialog, 3
 * and 4 on the result page), the consent guide's decline and agree buttons (5 and 6) and the search
 * bar's image button (0), so that a screen reader tells it can be tapped.
 */
class KindAccessibilityDelegate(private val kind: Int) : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.className = Button::class.java.name
    }
}
