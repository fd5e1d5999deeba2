/*
 * Holds a fixed table that maps expression function names to FunctionValue wrappers, plus two
 * helpers. Each entry either wraps a constructor reference or builds a helper object from the
 * argument list and invokes it. The entry "ifFalse" passes its arguments to ArgsUnpackerJob.
 * applyFilters copies chosen entries of a model map into a TrackingSession under an integer id.
 * When both lists are null it does nothing.
 */
package search.result

import search.suggest.RequestData
import app.expression.FunctionValue

object FunctionRegistry {

    /**
     * The table is built once, on first use of the object. The two entries built with (2, null)
     * cast their instance to the suspend function type that FunctionValue takes. If a key appeared
     * twice, mapOf would keep only the later entry.
     */
    val registry: kotlin.collections.Map<String, FunctionValue> = mapOf(
        "HashSet"              to FunctionValue(::ToHashSetFunction),
        "takeDistinctBy"       to FunctionValue(::TakeDistinctByFunction),
        "jsonParseObject"      to FunctionValue(ParseJsonFunction(2, null) as suspend (List<Any?>) -> Any?),
        "dedupeOn"             to FunctionValue { DistinctByFilter(it).invoke() },
        "mapNotNull"           to FunctionValue { FilterNotNullMapper(it).invoke() },
        "also"                 to FunctionValue { ForEachAction(it).invoke() },
        "ifTrue"               to FunctionValue { ConditionalForEach(it).invoke() },
        "ifFalse"              to FunctionValue { ArgsUnpackerJob()(it as List<Any>) },
        "mergeMaps"            to FunctionValue(MergeMapsFunction(2, null) as suspend (List<Any?>) -> Any?),
        "filterNotNull"        to FunctionValue { it.flattenLists() },
        "flatten"              to FunctionValue { it.flattenListOfLists() },
        "projection"           to FunctionValue { mapValues(it) },
        "deleteKeys"           to FunctionValue { filterMap(it) },
        "recordRemoval"        to FunctionValue { setEntityAttributesAction(it) },
        "recordRequest"        to FunctionValue { applyMapAction(it) },
        "recordExtras"         to FunctionValue { executeRequestAction(it) },
        "recordAutosuggest"    to FunctionValue { executeQueryAction(it) },
        "recordEntity"         to FunctionValue { executeRequestWithResultAction(it) },
        "forEach"              to FunctionValue(::ForEachSender),
        "encodeUrl"            to FunctionValue(::UrlEncodeFunction),
        "encodeHtml"           to FunctionValue(::HtmlEscapeFunction),
        "encodeJson"           to FunctionValue(::SerializeFunction),
        "filterKeys"           to FunctionValue(::FilterMapByKey),
        "filterValues"         to FunctionValue(::FilterMapByValue),
        "randomLong"           to FunctionValue { RandomLongFunction(it).invoke() },
        "randomDouble"         to FunctionValue { RandomDoubleFunction(it).invoke() },
        "shuffleList"          to FunctionValue { ShuffleListFunction(it).invoke() },
        "randomBiased"         to FunctionValue { WeightedPickFunction(it).invoke() },
        "normalizeText"        to FunctionValue { NamedValueFunction(it).invoke() },
        "matchesRegex"         to FunctionValue { RegexMatchFunction(it).invoke() },
        "replaceRegex"         to FunctionValue { RegexReplaceAllFunction(it).invoke() },
    )

    /**
     * The constant of T with exactly this name, or null when none has it.
     */
    inline fun <reified T : Enum<T>> getEnumValueOrNull(name: String): T? =
        enumValues<T>().firstOrNull { it.name == name }

    // Keys are either renamed through the prefix list or kept only when listed in list1.
    fun applyFilters(vr: RequestData, l: Long, model: kotlin.collections.Map<String, Any?>, list: List<String>?, list1: List<String>?) {
        // A non-null prefix list takes precedence, so list1 is ignored even when it is also given.
        if (list != null) {
            val matcher = PrefixMatcher(list)
            val filtered = buildMap<String, Any?> {
                for ((key, value) in model) {
                    // A null result drops the key. Otherwise the value is stored under the
                    // returned key. If two model keys map to the same key, the one iterated later
                    // wins.
                    val strippedKey = matcher.stripPrefix(key)
                    if (strippedKey != null) {
                        put(strippedKey, value)
                    }
                }
            }
            (vr as TrackingSession).setIdData(l.toInt(), filtered)
        } else if (list1 != null) {
            val dest = mutableMapOf<String, Any?>()
            // Each key is checked by scanning list1, so duplicates in list1 change nothing. An
            // empty list1 still stores an empty map.
            for ((key, value) in model) {
                if (key in list1) {
                    dest[key] = value
                }
            }
            (vr as TrackingSession).setIdData(l.toInt(), dest)
        }
    }
}
