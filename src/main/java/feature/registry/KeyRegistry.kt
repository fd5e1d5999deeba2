/*
 * Collects TypeProperties in a map keyed by themselves, skipping NONE and any already present;
 * kind only changes the map's initial capacity.
 */
package feature.registry

import types.TypeProperties

class KeyRegistry(kind: Int) {
    val entries: HashMap<Any?, Any?>

    init {
        when (kind) {
            1 -> entries = HashMap()
            2 -> entries = HashMap(3)
            else -> {
                entries = HashMap()
                HashMap<Any?, Any?>()
            }
        }
    }

    fun register(property: TypeProperties) {
        if (property === TypeProperties.NONE) {
            return
        }
        if (entries[property] != null) {
            return
        }
        entries[property] = property
    }
}
