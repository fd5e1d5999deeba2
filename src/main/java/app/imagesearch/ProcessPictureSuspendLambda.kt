/*
 * Compresses the picture at the URI through the activity's view model in the caller's context,
 * then runs SaveImageCoroutine with the URI and the bytes on the main dispatcher.
 */
package app.imagesearch

import android.net.Uri
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProcessPictureSuspendLambda(
    private val activity: ImageSearchCameraActivity,
    private val uri: Uri
) {
    suspend operator fun invoke() {
        val bytes = activity.getViewModel().compressImage(activity, uri)
        withContext(Dispatchers.Main) {
            SaveImageCoroutine(activity, uri, bytes, null).invokeSuspend(Unit)
        }
    }
}
