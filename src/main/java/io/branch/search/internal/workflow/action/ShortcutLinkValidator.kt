package io.branch.search.internal.workflow.action

import android.content.Context
import api.result.LoggingHost
import app.expression.ExpressionLogger
import io.branch.search.internal.AppInfo
import io.branch.search.internal.IntentHandler
import io.branch.search.internal.canOpen
import io.branch.search.internal.cache.UserCache
import io.branch.search.internal.parseLinkingRules
import org.json.JSONArray

/**
 * An object that transforms a linking json to linking rules and then validates them against the apps.
 * The validation follows the order of the rules in the json.
 *
 * @param context the android [Context].
 * @param userHandleCache the [UserCache] that maps users to serial numbers.
 * @param intentHandler an instance of [IntentHandler] for communicating with the application.
 * @param logger the [ExpressionLogger] of this host.
 */
internal class ShortcutLinkValidator(
    val context: Context,
    val userHandleCache: UserCache,
    val intentHandler: IntentHandler,
    override val logger: ExpressionLogger,
) : LoggingHost {

    // region Shortcut Info

    /** retrieve shortcut info (id and user serial) from a provided [linking] json */
    override fun getShortcutInfo(linking: String): Pair<String, Long>? {
        // Malformed JSON throws JSONException here. If no rules can be built, there is no shortcut
        // info.
        val rules = JSONArray(linking).parseLinkingRules() ?: return null
        // Takes the first shortcut handler in rule order, searching groups too. The rule holds
        // the user's serial (0 when the JSON names none).
        return rules.findShortcutHandler()?.let { handler ->
            Pair(handler.id, handler.user)
        }
    }
    //endregion

    // region Current user

    /**
     * Retrieve the serial number of the current process's user.
     *
     * @return the current process user's serial number.
     */
    override fun getProcessUserId(): Long {
        return userHandleCache.currentSerial
    }
    //endregion

    //region Validate

    /**
     * Validates a generic linking [json].
     *
     * @return true if one of the rules is always valid or validates for [packageName].
     */
    override fun validateLink(json: String?, packageName: String?): Boolean {
        // A missing linking counts as invalid.
        if (json == null) return false
        val rules = JSONArray(json).parseLinkingRules().orEmpty()
        // any stops at the first rule that passes, in JSON order. An empty rule list gives false.
        return rules.any { rule -> rule.canOpen(context, intentHandler, packageName) }
    }

    /**
     * Validates that a [packageName] is available on the device.
     *
     * @return true if the [packageName] exist.
     */
    fun validateApp(packageName: String): Boolean =
        AppInfo.validates(context, packageName)

    /**
     * Validates that the user exists.
     *
     * @return true if [userId] is null or a user with it exists.
     */
    fun validateUserId(userId: Long?): Boolean {
        // A non-null id with no matching user handle fails. A null id always passes.
        userId?.let { userHandleCache.findUserHandle(userId) ?: return false }
        return true
    }
    //endregion
}
