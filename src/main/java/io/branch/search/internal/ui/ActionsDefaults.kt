package io.branch.search.internal.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.UserHandle
import launcher.ActionsListener

/**
 * The listener used when an entity is opened without one: it starts the intent in a new task.
 */
internal object ActionsDefaults {
    private val listener = object : ActionsListener {
        override fun onOpen(context: Context, intent: Intent, user: UserHandle?): Boolean = try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: SecurityException) {
            false
        }
    }

    fun defaultListener(): ActionsListener = listener

    fun defaultOverride(): ActionsListener = listener
}
