package launcher

import android.content.Context
import android.content.Intent
import android.os.UserHandle

/**
 * Starts what a result entity resolved to when it is opened. The library's default starts the
 * intent as it is; an app may pass its own to start it otherwise.
 */
interface ActionsListener {
    /** Starts [intent] for [user]; false when it could not be started, so the next rule is tried. */
    fun onOpen(context: Context, intent: Intent, user: UserHandle?): Boolean

    /** None of the entity's rules could be started. */
    fun onFailure(context: Context, entityType: String) {}
}
