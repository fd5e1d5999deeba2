package feature.status

import groups.FeatureGroup

/**
 * A supported feature with its resolved feature group.
 *
 * @property resolvedFeatureGroup The resolved feature group.
 */
data class SupportedFeature(val resolvedFeatureGroup: FeatureGroup) : FeatureStatus {
    /**
     * Overridden so the printed name reads Supported rather than SupportedFeature.
     */
    override fun toString(): String = "Supported(resolvedFeatureGroup=$resolvedFeatureGroup)"
}
