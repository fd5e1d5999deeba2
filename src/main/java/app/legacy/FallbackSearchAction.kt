package app.legacy

import app.expression.WorkflowContext
import app.expression.WorkflowStep
import app.image.ImageUtils
import io.branch.search.internal.workflow.action.AppShortcutProvider
import search.result.SearchEntityFactory
import search.result.WordMatcher

/**
 * Searches the locally launchable apps whose names match the query, together with
 * their shortcuts, and records analytics for the lookup.
 *
 * Each result carries the app's entities and a linking field built from its package and user.
 */
internal class FallbackSearchAction(
    private val appShortcutProvider: AppShortcutProvider
) : WorkflowStep, app.expression.BuiltinComponent {

    override val name = "FallbackSearchAction"

    // Used to match app names against the query.
    private val matcher = WordMatcher(
        SearchEntityFactory(3),
        SearchEntityFactory(2)
    )

    /**
     * Any failure of the lookup, including a missing query, is caught here. It is recorded in
     * analytics and then turned into an empty list, so callers never see the exception.
     */
    override suspend fun execute(context: WorkflowContext): Any? {
        val startTime = System.currentTimeMillis()
        val result = runCatching {
            queryLocalApps(context)
        }
        // Success flag and error message of the lookup.
        val (isSuccess, errorMessage) = ImageUtils.toFailureResult(result)
        // Analytics is recorded for both success and failure. The request id becomes "unspecified"
        // when it is absent or not a String.
        appShortcutProvider.recordAnalytics(
            ApiCallAnalytics(
                startTime = startTime,
                endTime = System.currentTimeMillis(),
                success = isSuccess,
                requestId = context.callFunction("requestId") as? String ?: "unspecified",
                api = "local_search",
                exception = errorMessage
            )
        )
        return result.getOrNull() ?: listOf<Any?>()
    }

    private suspend fun queryLocalApps(context: WorkflowContext): List<Any?> {
        // Throwing here is caught by runCatching in execute, so the result is a failed analytics
        // entry and an empty result list.
        val query = context.callFunction("query") as? String ?: throw IllegalArgumentException("Required argument 'query' returned null")

        // Only apps whose name matches the query are returned.
        val matchedApps = appShortcutProvider.launchableApps().filter {
            matcher.matchesQuery(it.name, query)
        }

        // Shortcuts of the matched apps, grouped by package name and user id.
        val linkToShortcuts = appShortcutProvider.shortcutsFor(matchedApps.map { it.packageName }).groupBy(
            keySelector = { it.packageName to it.userId },
            valueTransform = {
                mapOf(
                    "name" to it.name,
                    "userId" to it.userId,
                    "linking" to it.linking,
                    "entityId" to it.shortcutId,
                    "packageName" to it.packageName
                )
            }
        )

        // Shortcuts are keyed by package and user, so the same package installed under another
        // user never gets these shortcuts. An app with no shortcuts gets an empty entities list
        // rather than null.
        return matchedApps.map {
            mapOf(
                "name" to it.name,
                "packageName" to it.packageName,
                "userId" to it.userId,
                "entities" to (linkToShortcuts[it.packageName to it.userId] ?: listOf<Map<String, Any?>>()),
                "linking" to "[{\"@type\":\"app\", \"package\": \"${it.packageName}\", \"user\": ${it.userId}}]"
            )
        }
    }
}
