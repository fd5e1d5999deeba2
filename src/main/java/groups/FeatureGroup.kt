package groups

/** The camera features resolved to run together. */
data class FeatureGroup(val features: Set<Any?>)
