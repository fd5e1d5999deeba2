/*
 * Loads the compressed picture bytes on the IO dispatcher. Only once they are ready does it unbind
 * the camera and start the scan with the URI and the bytes.
 */
package app.imagesearch

import android.net.Uri
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SavePictureSuspendLambda(
    private val activity: ImageSearchCameraActivity,
    private val uri: Uri?
) {
    suspend fun invoke() {
        val byteArray = withContext(Dispatchers.IO) {
            LoadPictureBytesSuspendLambda(activity, uri)()
        }
        activity.unbindCamera()
        ImageSearchCameraActivity.startScan(activity, uri, byteArray)
    }
}
