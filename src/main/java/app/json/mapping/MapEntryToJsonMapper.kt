package app.json.mapping

import kotlin.Pair as Pair2
import app.util3.CommonUtils

/**
 * Turns a map entry into a Pair2 of the key's string form and its JSON element.
 */
class MapEntryToJsonMapper : (MutableMap.MutableEntry<out Any, Any>) -> Pair2 {

    override fun invoke(entry: MutableMap.MutableEntry<out Any, Any>): Pair2 =
        Pair2(entry.key.toString(), CommonUtils.toJsonElement(entry.value))

    companion object {
        // Has no state, so this one instance can be shared.
        val ENTRY_MAPPER = MapEntryToJsonMapper()
    }
}
