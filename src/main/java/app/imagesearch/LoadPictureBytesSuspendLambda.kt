/*
 * Returns the activity view model's compression of the picture at the URI; a null URI throws.
 */
package app.imagesearch

import android.net.Uri
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity

class LoadPictureBytesSuspendLambda(
    private val activity: ImageSearchCameraActivity,
    private val uri: Uri?
) {
    suspend operator fun invoke() = activity.getViewModel().compressImage(activity, uri!!)
}
