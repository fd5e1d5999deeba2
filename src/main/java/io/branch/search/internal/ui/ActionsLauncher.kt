/*
 * Opens an entity by trying its linking rules in order, stopping at the first that starts; success
 * sends its click tracking urls, and total failure reports the callback's entity type.
 */
package io.branch.search.internal.ui

import android.content.Context
import android.content.pm.LauncherApps
import android.os.Process
import io.branch.search.internal.LinkingRule
import launcher.ActionsListener

/**
 * Opens an entity: its linking rules are tried in order (a group's handlers in theirs) until one
 * starts; then its click tracking urls are tracked (EntityActions.trackClicks).
 */
internal object ActionsLauncher {
    fun launch(actions: EntityActions, context: Context, listener: ActionsListener, callback: ActionsCallbacks) {
        // any stops at the first rule that opens, so later rules are not tried; an empty rule list
        // goes straight to onFailure.
        if (actions.linkingRules.any { open(it, actions, context, listener) }) {
            actions.clickTrackingUrls?.let { EntityActions.trackClicks(it) }
        } else {
            listener.onFailure(context, callback.entityType)
        }
    }

    /**
     * Groups recurse over their handlers; a shortcut counts as opened unless starting it throws;
     * other rules need a non-null intent that the listener accepts.
     */
    private fun open(rule: LinkingRule, actions: EntityActions, context: Context, listener: ActionsListener): Boolean =
        when (rule) {
            is LinkingRule.Group -> rule.handlers.any { open(it, actions, context, listener) }
            is LinkingRule.Shortcut -> runCatching {
                // A rule without a package falls back to the creator's package, or an empty string
                // for other actions; without a user handle, the current user is used.
                context.getSystemService(LauncherApps::class.java)!!.startShortcut(
                    rule.packageName ?: (actions as? EntityActions.EntityActionsCreator)?.packageName.orEmpty(),
                    rule.id, null, null, actions.userHandle ?: Process.myUserHandle())
            }.isSuccess
            else -> rule.toIntent()?.let { listener.onOpen(context, it, actions.userHandle) } ?: false
        }
}
