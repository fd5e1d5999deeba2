package app.json.mapping

import kotlin.Pair
import app.util3.CommonUtils
import kotlinx.serialization.json.JsonElement

/**
 * Turns a map entry into a Pair of the key's string form and its JSON element.
 */
class MapEntryToJsonMapper : (Map.Entry<Any, Any?>) -> Pair<String, JsonElement> {

    override fun invoke(entry: Map.Entry<Any, Any?>): Pair<String, JsonElement> =
        Pair(entry.key.toString(), CommonUtils.run { entry.value.erasureToJsonElement() })

    companion object {
        // Has no state, so this one instance can be shared.
        val ENTRY_MAPPER = MapEntryToJsonMapper()
    }
}
