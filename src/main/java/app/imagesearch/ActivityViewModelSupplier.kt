package app.imagesearch

import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity

/**
 * Supplies the view model factory (kind 0), store (kind 1) or creation extras (any other kind).
 */
class ActivityViewModelSupplier(
    private val activity: ImageSearchCameraActivity,
    private val kind: Int
) : Function0<Any> {
    override fun invoke(): Any {
        when (kind) {
            0 -> return activity.defaultViewModelProviderFactory
            1 -> return activity.viewModelStore
            else -> return activity.defaultViewModelCreationExtras
        }
    }
}
