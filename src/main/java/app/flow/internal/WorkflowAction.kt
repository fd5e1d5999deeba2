/*
 * Implements a set of built-in workflow steps in one class, where the integer `kind` selects which
 * step runs and `target` supplies the service that step uses. `execute` dispatches on `kind` to
 * one private handler, and `name` maps the same numbers to step names. Each handler reads its
 * arguments through `WorkflowContext.callFunction`, casts `target` to the one type it needs, and
 * returns a value to the workflow. Required arguments that come back null or with the wrong type
 * throw `IllegalArgumentException`. Optional ones fall back to fixed defaults.
 */
package app.flow.internal

import app.expression.FunctionValue
import app.expression.WorkflowContext
import app.expression.WorkflowStep
import app.debug2.BranchDebugRegistry
import app.debug2.DebugOptionImpl
import app.debug2.DebugOptionsManager
import app.legacy.ApiCallAnalyticsImpl
import app.media.fromMap
import app.config.BoolType
import app.config.StringType
import io.branch.search.internal.workflow.WorkflowLoggerConfig
import api.ActionHandler
import io.branch.search.internal.workflow.action.WorkflowRegistryHolder
import api.result.AdService
import api.result.LoggingHost
import api.result.SearchFlag
import api.result.SearchService
import api.result.ShortcutService
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.EmptyCoroutineContext
import app.util2.CommonUtils
import search.result.DataHolder
import search.result.SearchEntityFactory
import search.result.PseudoContainer
import search.suggest.RequestData

/**
 * A single instance serves one step. `target` must be the type its `kind` handler casts to, such
 * as `WorkflowLoggerConfig` for 0 or `SearchService` for 9. A mismatch throws `ClassCastException`
 * only when the step executes, not at construction.
 */
class WorkflowAction(
    val target: Any,
    val kind: Int,
) : WorkflowStep, app.expression.BuiltinComponent {

    /**
     * Any `kind` outside 0 through 10, negatives included, falls to `validateAdsAction`. This
     * mirrors the `else` branch of `name`.
     */
    override suspend fun execute(q: WorkflowContext): Any? = when (kind) {
        0 -> logAction(q)
        1 -> analyticsAction(q)
        2 -> invokeConfigurationInject(q)
        3 -> debugFlagsAction(q)
        4 -> debugOptionsAction(q)
        5 -> invokeDeviceInfoInject(q)
        6 -> entityPojoAction(q)
        7 -> inMemoryCacheAction(q)
        8 -> microResultAction(q)
        9 -> sesameLiteAction(q)
        10 -> sesameLiteDataPull(q)
        else -> validateAdsAction(q)
    }

    private suspend fun logAction(q: WorkflowContext): Any? {
        // A missing or non-string message becomes null, so the log line then reads "log: null".
        val message = q.callFunction("message") as? String

        (target as WorkflowLoggerConfig).let {
            // Writing needs a logger level ordinal of at least 3. The message is returned whether
            // or not it was written.
            if (it.level.ordinal >= 3) {
                it.writer.info("log: $message")
            }
        }

        return message
    }

    private suspend fun analyticsAction(q: WorkflowContext): Any? {
        val key = q.callFunction("key") as? String
            ?: throw IllegalArgumentException("Required argument 'key' returned null")
        // `as? Map<String, Any?>` checks only that the value is a `Map`. Key and value types are
        // not verified here.
        val data = q.callFunction("data") as? Map<String, Any?>
            ?: throw IllegalArgumentException("Required argument 'data' returned null")

        (target as ActionHandler).track(key, data)

        // The step yields nothing; its only effect is the `track` call.
        return null
    }

    private fun invokeConfigurationInject(q: WorkflowContext): Any? {
        // The context is ignored. The result is whatever invoking the `ActionHandler` target
        // returns.
        return (target as ActionHandler)()
    }

    private suspend fun debugFlagsAction(q: WorkflowContext): Any? {
        val query = q.callFunction("query") as? String
        // Without a query the flag set is left unchanged, and the current state is still returned
        // below.
        if (query != null) {
            val flags = (target as BranchDebugRegistry).listeners
            // A query with no entry in `BRANCH_DEBUG_MAP` also changes nothing.
            BranchDebugRegistry.BRANCH_DEBUG_MAP[query]?.let { flv ->
                when (flv.mode) {
                    // Mode 0 clears the entry's flags, mode 1 sets them, and any other mode
                    // toggles each one. For example, with {A} set, toggling [A, B] leaves {B}.
                    0 -> flags.removeAll(flv.flags)
                    1 -> flags.addAll(flv.flags)
                    else -> {
                        flv.flags.forEach { flag ->
                            if (flag in flags) {
                                flags.remove(flag)
                            } else {
                                flags.add(flag)
                            }
                        }
                    }
                }
            }
        }

        // Every `SearchFlag` appears in the result, mapped to whether it is currently in the
        // listener set.
        return SearchFlag.values().associate { it.name to (it in (target as BranchDebugRegistry).listeners) }
    }

    private suspend fun debugOptionsAction(q: WorkflowContext): Any? {
        val command = q.callFunction("query") as? String
        // Malformed option entries are dropped rather than failing the step. A missing or
        // non-string "key" or "type" throws inside the try and yields null.
        val additionalOptions = (q.callFunction("options") as? List<Map<String, Any?>>)?.mapNotNull {
            try {
                val key = it["key"] as String
                val type = it["type"] as String
                val desc = it["description"] as? String
                val transformation = it["transformation"] as? FunctionValue
                val defaultValue = it["default"]
                // Only "str" and "bool" are supported types. Any other type string makes `type2`
                // null, and `mapNotNull` discards the entry.
                val type2 = when (type) {
                    "str" -> StringType
                    "bool" -> BoolType
                    else -> null
                }
                type2?.let { type2 ->
                    DebugOptionImpl(key, desc, type2, transformation, defaultValue)
                }
            } catch (e: Exception) {
                null
            }
        }

        if (additionalOptions != null) {
            with(target as DebugOptionsManager) {
                for (option in additionalOptions) {
                    // Existing keys keep their current value and are not added again. If one list
                    // repeats a key, only its first entry is registered.
                    if (!options.containsKey(option.key)) {
                        options[option.key] = startValue(option)
                        customOptions.add(option)
                    }
                }
            }
        }

        // Options are registered before the command runs. A command in the same call can therefore
        // see options added by this call.
        if (command != null) {
            (target as DebugOptionsManager).executeCommand(command)
        }

        return (target as DebugOptionsManager).options
    }

    private fun invokeDeviceInfoInject(q: WorkflowContext): Any? {
        return (target as ActionHandler)()
    }

    /**
     * Builds one container per input map. Inputs that fail or produce no entities are dropped.
     */
    private suspend fun entityPojoAction(q: WorkflowContext): Any? {
        val input = (q.callFunction("input") as? List<Map<String, Any?>>)
            ?.map { DataHolder(it) }
            ?: throw IllegalArgumentException("Required argument 'input' returned null")

        val request = q.callFunction("request") as? RequestData
            ?: throw IllegalArgumentException("Required argument 'request' returned null")

        return input.mapNotNull {
            try {
                // A missing or non-string "type" throws. The catch below then logs the failure and
                // skips this input.
                val type = it.data["type"] as String
                val entityIds = (it.data["entities"] as List<Map<String, Any?>>? ?: emptyList()).map { DataHolder(it) }
                // `runBlocking` holds the calling thread until every `createEntity` call, started
                // as an `async` child, has finished. Null entities are filtered out afterwards.
                val entities = runBlocking(EmptyCoroutineContext) {
                    entityIds.map { entity ->
                        async { SearchEntityFactory.createEntity(target as LoggingHost, entity, request, type) }
                    }.awaitAll().filterNotNull()
                }
                // A container whose entities all came back null is skipped silently, without
                // logging.
                if (entities.isEmpty()) return@mapNotNull null
                val title = it.data["title"] as String?
                val image = (it.data["primaryImage"] as Map<String, Any?>?)?.let { CommonUtils.fromMap(it) }
                PseudoContainer(title, image, entities, type)
            } catch (e: Exception) {
                val logger = (target as LoggingHost).logger

                // The error is written only when the logger level ordinal is at least 1.
                if (logger.level.ordinal >= 1) {
                    logger.writer.error("Failed to create container", e)
                }

                null
            }
        }
    }

    private suspend fun inMemoryCacheAction(q: WorkflowContext): Any? {
        val key = q.callFunction("cacheKey") as? String
            ?: throw IllegalArgumentException("Required argument 'cacheKey' returned null")
        // Without a scope, the entry is stored under "DEFAULT". `keepAlive` stays null unless the
        // argument is a `Long`.
        val scope = q.callFunction("cacheScope") as? String ?: "DEFAULT"
        val keepAlive = q.callFunction("keepAlive") as? Long

        val ex = q.callFunction("workflow") as? String
            ?: throw IllegalArgumentException("Required argument 'workflow' returned null")
        // A missing or non-map `workflowInputs` becomes an empty map rather than an error.
        val inputs = q.callFunction("workflowInputs") as? Map<*, *> ?: emptyMap<String, Any?>()

        return (target as WorkflowRegistryHolder).cache(
            scope,
            key,
            ex,
            emptyMap(),
            keepAlive,
            {
                // The lambda runs the sub-workflow with `inputs`. It passes the five cache-control
                // argument names as `hide`.
                subflow(q, inputs, hide = listOf("workflow", "workflowInputs", "cacheKey", "cacheScope", "keepAlive"))
            },
        )
    }

    private suspend fun microResultAction(q: WorkflowContext): Any? {
        val query = q.callFunction("query") as? String
            ?: throw IllegalArgumentException("Required argument 'query' returned null")
        // Each required argument is checked in order. The first missing one decides which
        // exception message is thrown.
        val language = q.callFunction("language") as? String
            ?: throw IllegalArgumentException("Required argument 'language' returned null")
        val country = q.callFunction("country") as? String
            ?: throw IllegalArgumentException("Required argument 'country' returned null")

        // The arguments are only validated; no micro results are returned.
        return emptyList<Any?>()
    }

    private suspend fun sesameLiteAction(q: WorkflowContext): Any? {
        val api = q.callFunction("api") as? String
            ?: throw IllegalArgumentException("Required argument 'api' returned null")
        // Numbers are read as `Long`; a value of any other numeric type fails `as?` and counts as
        // absent.
        val max = (q.callFunction("max") as? Long)?.toInt()
        val requestId = q.callFunction("requestId") as? String ?: "unspecified"

        val start = System.currentTimeMillis()
        // `runCatching` turns any failure into an unsuccessful result, including missing arguments
        // in `search` or `zeroState` or a non-list return value. An unknown `api` gives an empty
        // list.
        val result = runCatching {
            when {
                api == "search" -> search(q) as List<*>
                api == "zero_state" -> zeroState(q) as List<*>
                else -> emptyList<Any?>()
            }
        }

        val data = result.getOrDefault(emptyList())
        // An empty but successful result counts as a failure only when `max` is above 0. With max
        // = 5 and no data, the recorded reason is "Requested entity count not filled". With `max`
        // absent, the call counts as a success with a null reason.
        val (success, reason) = if (result.isSuccess && data.isEmpty() && (max ?: 0) > 0) {
            false to "Requested entity count not filled"
        } else {
            // On failure, the recorded reason is the exception's simple class name, such as
            // "IllegalArgumentException".
            result.isSuccess to result.exceptionOrNull()?.let { it::class.java.simpleName }
        }

        (target as SearchService).recordAnalytics(
            ApiCallAnalyticsImpl(
                startTime = start,
                endTime = System.currentTimeMillis(),
                success = success,
                requestId = requestId,
                api = api,
                exception = reason,
            ),
        )

        // Failures still return an empty list, so callers cannot tell an error from no results.
        return data
    }

    suspend fun search(q: WorkflowContext): Any? {
        val query = q.callFunction("query") as? String
            ?: throw IllegalArgumentException("Required argument 'query' returned null")
        val packageName = q.callFunction("packageName") as? String

        // Without a "types" list, the search covers the six contact and link types below.
        val types = (
            q.callFunction("types") as? List<String>
                ?: listOf(
                    "CONTACT",
                    "ALL_CONTACT_ACTIONS",
                    "LINK",
                    "LINK_SHORTCUT_INFO",
                    "LINK_NAVIGATION",
                    "LINK_BRANCH_NAVIGATION",
                )
            )

        // Defaults apply when an argument is absent or not a `Long`. These are max 100, user -1,
        // usage count -1, "MULTI_PREFIX" matching, and both web fallback and typo matching on.
        val max = (q.callFunction("max") as? Long)?.toInt() ?: 100
        val userId = q.callFunction("userId") as? Long ?: -1L
        val matchingType = q.callFunction("matchingType") as? String ?: "MULTI_PREFIX"
        val useSearchMoreWebFallback = q.callFunction("useSearchMoreWebFallback") as? Boolean ?: true
        val useTypoMatching = q.callFunction("useTypoMatching") as? Boolean ?: true
        val maxUsageTimeCount = (q.callFunction("maxUsageTimeCount") as? Long)?.toInt() ?: -1
        val searchMore = q.callFunction("searchMore") as? Boolean

        // Only an explicit `true` selects search-more. Null or false takes the regular search,
        // where a null package name is passed as an empty string.
        return if (searchMore == true) {
            (target as SearchService).doSearchMore(query, types, useSearchMoreWebFallback, userId)
        } else {
            (target as SearchService).doSearch(
                matchingType,
                query,
                packageName ?: "",
                types,
                useTypoMatching,
                max,
                userId,
                maxUsageTimeCount,
            )
        }
    }

    suspend fun zeroState(q: WorkflowContext): Any? {
        val groupId = q.callFunction("groupId") as? String
        // `types` and `max` are required. The other limits default to -1, `isShortcut` to false,
        // and `fallbacks` to an empty list.
        val types = (q.callFunction("types") as? List<*>)
            ?: throw IllegalArgumentException("Required argument 'types' returned null")
        val max = (q.callFunction("max") as? Long)?.toInt()
            ?: throw IllegalArgumentException("Required argument 'max' returned null")
        val userId = q.callFunction("userId") as? Long ?: -1L
        val maxUsageTimeCount = (q.callFunction("maxUsageTimeCount") as? Long)?.toInt() ?: -1
        val maxViewCountClicked = (q.callFunction("maxViewCountClicked") as? Long)?.toInt() ?: -1
        val maxViewCountUnclicked = (q.callFunction("maxViewCountUnclicked") as? Long)?.toInt() ?: -1
        val isShortcut = q.callFunction("isShortcut") as? Boolean ?: false
        val jsonFallbacks = q.callFunction("fallbacks") as? List<*> ?: emptyList<Any?>()

        // The unchecked casts do not inspect list elements. A non-string element fails only where
        // the service reads it.
        @Suppress("UNCHECKED_CAST")
        return (target as SearchService).doZeroState(
            groupId,
            types as List<String>,
            max,
            userId,
            maxUsageTimeCount,
            maxViewCountClicked,
            maxViewCountUnclicked,
            isShortcut,
            jsonFallbacks as List<String>,
        )
    }

    private suspend fun sesameLiteDataPull(q: WorkflowContext): Any? {
        // A missing "types" list is passed on as null, and `userId` defaults to -1.
        val types = q.callFunction("types") as? List<*>
        val userId = q.callFunction("userId") as? Long ?: -1L

        @Suppress("UNCHECKED_CAST")
        return (target as ShortcutService).pullShortcutData(types as List<String>?, userId)
    }

    suspend fun validateAdsAction(q: WorkflowContext): Any? {
        val ads = (q.callFunction("ads") as? List<*>)
            ?: throw IllegalArgumentException("Required argument 'ads' returned null")
        val reportInvalid = q.callFunction("report_invalid") as? Boolean
            ?: throw IllegalArgumentException("Required argument 'report_invalid' returned null")
        val request = q.callFunction("request") as? RequestData
            ?: throw IllegalArgumentException("Required argument 'request' returned null")

        // All three arguments are required. The ad list's element types are not checked before the
        // service call.
        @Suppress("UNCHECKED_CAST")
        return (target as AdService).doValidateAds(ads as List<Map<String, Any?>>, reportInvalid, request)
    }

    /**
     * The number-to-name mapping must stay aligned with the dispatch in `execute`.
     */
    override val name: String
        get() = when (kind) {
            0 -> "builtins/LogAction"
            1 -> "AnalyticsAction"
            2 -> "ConfigurationInject"
            3 -> "DebugFlagsAction"
            4 -> "DebugOptionsAction"
            5 -> "DeviceInfoInject"
            6 -> "EntityPojoAction"
            7 -> "InMemoryCacheAction"
            8 -> "MicroResultAction"
            9 -> "SesameLiteAction"
            10 -> "SesameLiteDataPull"
            else -> "ValidateAdsAction"
        }
}
