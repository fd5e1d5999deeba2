package app.imagesearch

import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity

/**
 * Supplies the view model store (kind 1) or factory (any other kind; this lifecycle version has no
 * creation extras).
 */
class ActivityViewModelSupplier(
    private val activity: ImageSearchCameraActivity,
    private val kind: Int
) : Function0<Any> {
    override fun invoke(): Any {
        when (kind) {
            1 -> return activity.viewModelStore
            else -> return activity.defaultViewModelProviderFactory
        }
    }
}
