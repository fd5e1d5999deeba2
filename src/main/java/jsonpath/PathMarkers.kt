package jsonpath

/** Markers a JSON path walk stores among its levels. */
object PathMarkers {
    /** Stands at a map level whose key is not known yet; the path shows nothing for it. */
    @JvmField
    val tombstone = Any()
}
