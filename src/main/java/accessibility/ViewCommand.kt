package accessibility

import android.view.View

/** An accessibility action run against a view; true when it was handled. */
interface ViewCommand {
    fun advancePage(v: View?): Boolean
}
