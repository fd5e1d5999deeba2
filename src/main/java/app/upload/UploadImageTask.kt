/*
 * RxJava subscriber for the request made in uploadFileTask. It decrypts the response, stores its
 * fileUri as fileInfo.uploadId and reports true. A parse failure or a stream error reports false,
 * and both paths delete the temp file.
 */
package app.upload

import app.rx.OnceSubscriber
import app.ui.util.UiUtils
import com.mi.ai.search.business.answers.AnswerRequestCallback
import com.mi.ai.search.business.answers.bean.FileInfo
import upload.FileUploader
import network.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.File

class UploadImageTask(
    private val uploader: FileUploader,
    private val callback: AnswerRequestCallback,
    private val tempFile: File,
    private val fileInfo: FileInfo,
) : OnceSubscriber() {
    override fun onNext(responseBody: Any) {
        // The cast, string() and decryptResponse run outside the try, so an exception there leaves
        // onNext without calling the callback or deleting the file.
        val responseBodyTyped = responseBody as ResponseBody
        val decryptedResponse = RetrofitHelper.decryptResponse(responseBodyTyped.string(), false)
        UiUtils.logDebug("UploadImageTask", "onNext: $decryptedResponse")
        try {
            val `object` = JSONObject(decryptedResponse)
            // A missing fileUri key makes getString throw a JSONException, which reaches the catch
            // below.
            fileInfo.uploadId = `object`.getString("fileUri")
            callback.invoke(true)
            tempFile.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            callback.invoke(false)
            tempFile.delete()
        }
    }

    override fun onComplete() {
        UiUtils.logDebug("UploadImageTask", "onComplete: ")
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        UiUtils.logDebug("UploadImageTask", "onError: ${e.message}")
        callback.invoke(false)
        try {
            tempFile.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
