package io.branch.search.internal.control

/**
 * Any flag not given explicitly falls back to CarouselItem.defaultFlag().
 */
internal data class AllFeatures(
    val remote_search: FeatureFlag = CarouselItem.defaultFlag(),
    val app_store_search: FeatureFlag = CarouselItem.defaultFlag(),
    val query_hint: FeatureFlag = CarouselItem.defaultFlag(),
    val auto_suggest: FeatureFlag = CarouselItem.defaultFlag(),
    val analytics: FeatureFlag = CarouselItem.defaultFlag()
)
