package api.result

import app.expression.ExpressionLogger

/** Resolves and validates result links for the entities a workflow builds, and logs. */
interface LoggingHost {
    val logger: ExpressionLogger

    fun getShortcutInfo(linking: String): Pair<String, Long>?

    fun getProcessUserId(): Long

    fun validateLink(json: String?, packageName: String?): Boolean
}
