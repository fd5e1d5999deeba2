/*
 * Subscriber for an upload whose waiter is released through uploader.transport. onNext stores
 * fileUri as fileInfo.uploadId and remembers whether parsing failed. onNext and onError each call
 * countDown once, and onComplete turns the remembered result into loadSuccess.
 */
package app.upload

import app.rx.OnceSubscriber
import app.ui.util.UiUtils
import com.mi.ai.search.business.answers.bean.FileInfo
import app.dispatch5.SentryClient
import network.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONObject

class UploadSyncTask(private val uploader: SentryClient, private val fileInfo: FileInfo) : OnceSubscriber() {
    /**
     * Set when the response is not valid JSON or lacks fileUri, and read in onComplete.
     */
    private var parseFailed = false

    override fun onNext(responseBody: Any) {
        val responseBodyTyped = responseBody as ResponseBody
        val decryptedResponse = RetrofitHelper.decryptResponse(responseBodyTyped.string(), false)
        UiUtils.logDebug("UploadImageTask", "onNext: $decryptedResponse")
        try {
            val `object` = JSONObject(decryptedResponse)
            fileInfo.uploadId = `object`.getString("fileUri")
        } catch (e: Exception) {
            e.printStackTrace()
            parseFailed = true
        }
        // Runs whether or not parsing succeeded. When transport is null, no count is released.
        uploader.transport?.countDown()
    }

    override fun onComplete() {
        UiUtils.logDebug("UploadImageTask", "onComplete: ")
        // loadSuccess is set to true only here, when the stream completes and the response parsed.
        fileInfo.loadSuccess = !parseFailed
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        UiUtils.logDebug("UploadImageTask", "onError: ${e.message}")
        // On error, loadSuccess is false and one count is still released, so the waiter is not
        // left blocked by a failed request.
        fileInfo.loadSuccess = false
        uploader.transport?.countDown()
    }
}
