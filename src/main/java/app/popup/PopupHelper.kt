package app.popup

import android.view.View
import android.widget.PopupWindow

/**
 * Keeps a popup placed under its anchor: the posted update moves a showing popup back under the
 * anchor after the anchor has moved; a dismissed popup is left alone.
 */
class PopupHelper(@JvmField val popup: PopupWindow, @JvmField val anchor: View) {
    companion object {
        @JvmStatic
        fun update(helper: PopupHelper) {
            if (helper.popup.isShowing && helper.anchor.isAttachedToWindow) {
                helper.popup.update(helper.anchor, -1, -1)
            }
        }
    }
}
