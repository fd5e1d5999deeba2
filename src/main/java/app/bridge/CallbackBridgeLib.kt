package app.bridge

import android.util.Log
import android.view.View
import app.tracking.BoundsJson
import app.util7.DelayConfig
import com.mi.appfinder.ui.globalsearch.view.animation.OS3AnimationStrategy
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.property.ViewProperty
import org.json.JSONObject

/** Functions of CallbackBridge that nothing in the app calls, kept whole. */
class CallbackBridgeLib {
    fun captureViewBounds(view: View?): JSONObject {
        if (view == null) {
            // A null view reports zero bounds rather than failing.
            return BoundsJson.create(0, 0, 0, 0)
        }
        val width: Int = view.width
        val height: Int = view.height
        // A fresh two-entry array serves as the output buffer for screen coordinates.
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return BoundsJson.create(location[0], location[1], width, height)
    }
}
