package search.result

import search.suggest.RequestData
import app.expression.FunctionValue

object FunctionRegistry {

    /**
     * Expressions look functions up by these keys, which need not match the implementing class
     * names. Renaming a key changes what every expression using it resolves to.
     */
    val registry: kotlin.collections.Map<String, FunctionValue> = mapOf(
        "HashSet"              to FunctionValue(ToHashSetFunction()),
        "takeDistinctBy"       to FunctionValue(TakeDistinctByFunction()),
        "jsonParseObject"      to FunctionValue(ParseJsonFunction()),
        "dedupeOn"             to FunctionValue(DistinctByFilter()),
        "mapNotNull"           to FunctionValue(FilterNotNullMapper()),
        "also"                 to FunctionValue(ForEachAction()),
        "ifTrue"               to FunctionValue(ConditionalForEach()),
        "ifFalse"              to FunctionValue(ArgsUnpackerJob()),
        "mergeMaps"            to FunctionValue(MergeMapsFunction()),
        "filterNotNull"        to FunctionValue(FlattenListsContinuation()),
        "flatten"              to FunctionValue(FlattenListOfListsContinuation()),
        "projection"           to FunctionValue(MapValuesContinuation()),
        "deleteKeys"           to FunctionValue(FilterMapContinuation()),
        "recordRemoval"        to FunctionValue(SetEntityAttributesAction()),
        "recordRequest"        to FunctionValue(ApplyMapAction()),
        "recordExtras"         to FunctionValue(ExecuteRequestAction()),
        "recordAutosuggest"    to FunctionValue(ExecuteQueryAction()),
        "recordEntity"         to FunctionValue(ExecuteRequestWithResultAction()),
        "forEach"              to FunctionValue(ForEachSender()),
        "encodeUrl"            to FunctionValue(UrlEncodeFunction()),
        "encodeHtml"           to FunctionValue(HtmlEscapeFunction()),
        "encodeJson"           to FunctionValue(SerializeFunction()),
        "filterKeys"           to FunctionValue(FilterMapByKey()),
        "filterValues"         to FunctionValue(FilterMapByValue()),
        "randomLong"           to FunctionValue(RandomLongFunction()),
        "randomDouble"         to FunctionValue(RandomDoubleFunction()),
        "shuffleList"          to FunctionValue(ShuffleListFunction()),
        "randomBiased"         to FunctionValue(WeightedPickFunction()),
        "normalizeText"        to FunctionValue(NamedValueFunction()),
        "matchesRegex"         to FunctionValue(RegexMatchFunction()),
        "replaceRegex"         to FunctionValue(RegexReplaceAllFunction()),
    )

    // Keys are either renamed through the prefix list or kept only when listed in list1.
    fun applyFilters(vr: RequestData, l: Long, model: kotlin.collections.Map<String, Any?>, list: List<String>?, list1: List<String>?) {
        // The prefix list takes precedence, so list1 is ignored whenever list is non-null. With
        // both lists null, nothing is stored.
        if (list != null) {
            val matcher = PrefixMatcher(list)
            val filtered = buildMap<String, Any?> {
                for ((key, value) in model) {
                    val strippedKey = matcher.stripPrefix(key)
                    // Keys matching no prefix are dropped. If two keys strip to the same name, the
                    // one iterated later overwrites the earlier.
                    if (strippedKey != null) {
                        put(strippedKey, value)
                    }
                }
            }
            (vr as TrackingSession).setIdData(l.toInt(), filtered)
        } else if (list1 != null) {
            val dest = mutableMapOf<String, Any?>()
            for ((key, value) in model) {
                // Keys are kept under their original names, without stripping.
                if (key in list1) {
                    dest[key] = value
                }
            }
            (vr as TrackingSession).setIdData(l.toInt(), dest)
        }
    }
}
