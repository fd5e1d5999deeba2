package viewcompat

import android.view.View
import java.util.WeakHashMap

/**
 * The views whose compat state (insets listener, animator) has been set, held weakly.
 */
object ViewCompatHolder {
    @JvmField
    val viewMap = WeakHashMap<View, Any>()
}
