package app.imagesearch

import app.dispatch2.CaptureException
import android.util.Log
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import app.ui.util.UiUtils
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The camera screen's picture callback: a saved photo (photoFile) is shared through the take-photo
 * FileProvider and searched; a failed one is a camera error. timestamp is when the shot started.
 */
class BestMatchClickHandler(
    @JvmField val activity: ImageSearchCameraActivity,
    @JvmField val timestamp: Long,
    @JvmField val photoFile: Ref.ObjectRef<File>
) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(results: ImageCapture.OutputFileResults) {
        activity.showLoadingDialog()
        val file = photoFile.element
        UiUtils.logDebug("ImageSearchCameraActivity", "图片已保存到路径: " + file.absolutePath)
        if (!file.exists()) {
            Log.e("ImageSearchCameraActivity", "文件不存在！路径：" + file.absolutePath)
            activity.dismissLoadingDialog()
            activity.showCameraError()
            return
        }
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".aisearch.takePhoto.fileprovider", file)
        activity.sourceUri = uri
        activity.getViewModel().viewModelScope.launch(Dispatchers.Main) { SavePictureSuspendLambda(activity, uri).invoke() }
        Log.i("ImageSearchViewModel", "拍摄具体耗时为：" + (System.currentTimeMillis() - timestamp))
    }

    /** The capture itself failed: reported like a failed save. */
    fun onCaptureError(exception: CaptureException) = onError(ImageCaptureException(0, exception.message, exception))

    override fun onError(exception: ImageCaptureException) {
        Log.e("ImageSearchCameraActivity", "take picture failed: ${exception.message}")
        activity.dismissLoadingDialog()
        activity.showCameraError()
    }
}
