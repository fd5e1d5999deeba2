package io.branch.search.internal.control

/**
 * Any flag not given explicitly falls back to FeatureFlag.defaultFlag().
 */
internal data class AllFeatures(
    val remote_search: FeatureFlag = FeatureFlag.defaultFlag(),
    val app_store_search: FeatureFlag = FeatureFlag.defaultFlag(),
    val query_hint: FeatureFlag = FeatureFlag.defaultFlag(),
    val auto_suggest: FeatureFlag = FeatureFlag.defaultFlag(),
    val analytics: FeatureFlag = FeatureFlag.defaultFlag()
)
{
    /** The flag that governs the analytics window's upload. */
    val window: FeatureFlag get() = analytics
}
