/*
 * Handles the camera screen's controls, with callbackType choosing the action: close the activity,
 * flip the lens, pick an image, take a photo, or cycle the flash mode. Flipping the lens only
 * records the new facing and asks the camera provider future to rebind on the main executor. A
 * capture writes to a new file in the app's pictures directory and passes the result to
 * BestMatchClickHandler. The capture and flash paths assert they run on the main thread before
 * touching the camera controller.
 */
package app.imagesearch

import android.content.Intent
import android.os.Environment
import android.view.View
import androidx.camera.core.ImageCapture
import config.AnswerConfig
import app.dispatch.DispatchRunnable
import app.dispatch2.ImageMetadata
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity
import java.io.File
import kotlin.jvm.internal.Ref

// View.OnClickListener for image search camera controls
class ImageSearchClickListener(val activity: ImageSearchCameraActivity, val callbackType: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (callbackType) {
            0 -> {
                activity.finish()
            }
            1 -> {
                val newLensFacing: Int
                // lensFacing toggles between 1 and 0, and the switch button's content description
                // is changed to match the new facing.
                if (activity.lensFacing == 1) {
                    newLensFacing = 0
                    activity.cameraSwitch.contentDescription = activity.getString(2131952723)
                    activity.baseContext
                    activity.cameraSwitch
                    activity.getString(2131952714)
                    activity.getString(2131952712)
                } else {
                    newLensFacing = 1
                    activity.cameraSwitch.contentDescription = activity.getString(2131952724)
                    activity.baseContext
                    activity.cameraSwitch
                    activity.getString(2131952714)
                    activity.getString(2131952713)
                }
                activity.lensFacing = newLensFacing

                val cameraProviderFuture = activity.cameraProviderFuture
                // The listener runs once the provider future completes, or at once if it already
                // has, on the main executor.
                cameraProviderFuture.addListener(DispatchRunnable(activity, 4), activity.mainExecutor)
            }
            2 -> {
                // Requests exactly one image, with both bounds set to 1, from one gallery package.
                // The result arrives with request code 101, and nothing happens if no activity can
                // handle the intent.
                Intent("android.intent.action.PICK").run {
                    type = "image/*"
                    putExtra("pick-lower-bound", 1)
                    putExtra("pick-upper-bound", 1)
                    setPackage("com.miui.gallery")
                    if (resolveActivity(activity.packageManager) != null) {
                        activity.startActivityForResult(this, 101)
                    }
                }
            }
            3 -> {
                val cameraController = activity.cameraController
                val videoRef = Ref.ObjectRef<File>()
                // The millisecond timestamp keeps file names distinct. A file with the same name
                // is deleted and recreated empty, and any failure is only printed, so capture
                // still goes ahead.
                val fileName = "image_search_origin_img_${System.currentTimeMillis()}.jpg"
                val absolutePath = AnswerConfig.context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath.orEmpty()
                videoRef.element = File(absolutePath, fileName).apply {
                    try {
                        if (exists()) {
                            delete()
                        }
                        createNewFile()
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }

                val createOutputOptions = ImageCapture.OutputFileOptions.Builder(videoRef.element).setMetadata(ImageMetadata()).build()
                // The current time is passed to BestMatchClickHandler together with the file
                // reference.
                val identityHashCode = System.currentTimeMillis()
                val mainExecutor = activity.mainExecutor
                val callback = BestMatchClickHandler(activity, identityHashCode, videoRef)
                app.util2.CommonUtils.assertMainThread()
                // checkState fails unless the camera is initialized and bit 1 of enabledUseCases,
                // the image-capture bit, is set.
                app.config2.CommonUtils.checkState("Camera not initialized.", cameraController.isCameraInitialized())
                app.util2.CommonUtils.assertMainThread()
                app.config2.CommonUtils.checkState("ImageCapture disabled.", (cameraController.enabledUseCases and 1) != 0)
                app.util2.CommonUtils.assertMainThread()
                // Flash mode 3 requires a screen-flash window; without one the capture is refused
                // by throwing.
                if (cameraController.imageCapture.getFlashMode() == 3 && (cameraController.getScreenFlash() == null || cameraController.getScreenFlash()?.window == null)) {
                    throw IllegalStateException("No window set in PreviewView despite setting FLASH_MODE_SCREEN")
                }
                // In CameraX, lens facing 0 is the front camera, so front captures are marked as
                // horizontally reversed. The hasFlashWorkaround flag makes this happen only once
                // per metadata object.
                if (cameraController.cameraSelector.getLensFacing() != null) {
                    val metadata = createOutputOptions.metadata as ImageMetadata
                    if (!metadata.hasFlashWorkaround) {
                        metadata.isReversedHorizontal = cameraController.cameraSelector.getLensFacing()!!.toInt() == 0
                        metadata.hasFlashWorkaround = true
                    }
                }
                cameraController.imageCapture.takePicture(createOutputOptions, mainExecutor, callback)
            }
            else -> {
                val cameraController = activity.cameraController
                app.util2.CommonUtils.assertMainThread()
                val currentFlashMode = cameraController.imageCapture.getFlashMode()
                var newFlashMode = 2
                // The flash mode cycles 1 → 0, 2 → 1, and any other value → 2. The view model and
                // the controller always receive the same new mode.
                if (currentFlashMode == 1) {
                    activity.getViewModel().flashMode.setValue(0)
                    newFlashMode = 0
                } else if (currentFlashMode != 2) {
                    activity.getViewModel().flashMode.setValue(2)
                } else {
                    activity.getViewModel().flashMode.setValue(1)
                    newFlashMode = 1
                }
                cameraController.setFlashMode(newFlashMode)
            }
        }
    }
}
