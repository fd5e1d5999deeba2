/*
 * Reacts to search content published for the camera screen, but only while that screen is resumed.
 * Null content or a failure status dismisses the loading dialog and rebinds the camera, mostly
 * with a toast. Status 3 with usable text instead opens the result page, passing the search type,
 * title, content, image URI and text infos as intent extras. Nothing happens once the view model
 * reports the scan finished.
 */
package app.imagesearch

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import app.tasks.CompatToast
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity
import com.mi.ai.search.business.imageSearch.model.ImageSearchContent
import com.mi.ai.search.business.imageSearch.searchresult.ImageSearchResultActivity

class SearchContentObserver(
    var type: Int,
    val imageSearchCameraActivity: ImageSearchCameraActivity,
    var imageUri: Uri?
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // A non-null value of any other type makes this cast throw.
        val content = value as ImageSearchContent?
        val ref = imageSearchCameraActivity
        if (ref.lifecycle.currentState == Lifecycle.State.RESUMED) {
            // A null value is treated as a camera error, not as a failed search status.
            if (content == null) {
                ref.dismissLoadingDialog()
                ref.showCameraError()
                ref.bindCamera()
            } else {
                // Content that arrives after the scan is marked finished is ignored. Statuses
                // other than 1, 2, 3, 7 and 8 fall through with no effect.
                if (!ref.getViewModel().isScanFinished) {
                    when (content.status) {
                        1 -> {
                            ref.dismissLoadingDialog()
                            ref.bindCamera()
                            CompatToast.makeText(ref, R.string.camera_scan_network_error, Toast.LENGTH_SHORT).show()
                        }
                        2 -> {
                            ref.dismissLoadingDialog()
                            ref.bindCamera()
                            CompatToast.makeText(ref, R.string.result_page_load_error_tip, Toast.LENGTH_SHORT).show()
                        }
                        3 -> {
                            val text = content.content
                            // Status 3 fails only when both the text and the text info list are
                            // empty; either one is enough to open the result page. On failure the
                            // camera is rebound.
                            if (text == null || text.length == 0) {
                                val textInfo = content.textInfoList
                                if (textInfo == null || textInfo.isEmpty()) {
                                    ref.dismissLoadingDialog()
                                    ref.bindCamera()
                                    CompatToast.makeText(ref, R.string.camera_scan_failed_tip, Toast.LENGTH_SHORT).show()
                                    return
                                }
                            }
                            ref.dismissLoadingDialog()
                            // Only the text search type passes the recognised content on
                            val localString: String? = if (type == 1) {
                                content.content
                            } else {
                                null
                            }
                            val searchType = type
                            val title = content.title
                            val paramUri = imageUri
                            val textInfos = content.textInfoList
                            // Title and content are sent as empty strings rather than null. The
                            // same URI goes into both the original and the crop extras.
                            val intent = Intent(ref, ImageSearchResultActivity::class.java)
                            intent.putExtra("type", searchType)
                            intent.putExtra("title", if (title == null || title.isEmpty()) "" else title)
                            intent.putExtra("content", if (localString == null || localString.isEmpty()) "" else localString)
                            intent.putExtra("image_original", paramUri)
                            intent.putExtra("image_crop", paramUri)
                            // The text infos extra is set only when the list has entries, so for
                            // an empty list the receiver finds no extra at all.
                            if (textInfos != null && !textInfos.isEmpty()) {
                                intent.putParcelableArrayListExtra("text_infos", textInfos)
                            }
                            ref.startActivity(intent)
                            // Zero resource ids turn off the transition animation. Unlike the
                            // failure paths, this path does not rebind the camera.
                            ref.overridePendingTransition(0, 0)
                        }
                        // Status 7 rebinds the camera without a toast.
                        7 -> {
                            ref.dismissLoadingDialog()
                            ref.bindCamera()
                        }
                        8 -> {
                            ref.dismissLoadingDialog()
                            ref.bindCamera()
                            CompatToast.makeText(ref, R.string.camera_scan_failed_tip, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }
}
