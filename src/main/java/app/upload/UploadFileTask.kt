/*
 * Uploads the first picked file. Without an app context it returns without calling the callback. A
 * file that already has an uploadId reports true at once. Otherwise the content is copied into a
 * temp file, sent as a signed multipart request on the io scheduler and observed on the main
 * thread, and UploadImageTask records the uploadId, reports the result and deletes the temp file.
 * If openInputStream returns null, nothing is sent and the callback is not called.
 */
package app.upload

import config.AnswerConfig
import app.ui.util.UiUtils
import app.util5.CommonUtils
import com.mi.ai.search.business.answers.AnswerRequestCallback
import com.mi.ai.search.business.answers.bean.FileInfo
import com.mi.ai.search.business.answers.bean.PickFileBean
import upload.FileUploader
import device.info.DeviceInfoHelper
import app.scheduler.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import network.RetrofitHelper
import network.SignedRequestBuilder
import java.io.File
import java.io.FileOutputStream

suspend fun uploadFileTask(list: PickFileBean, uploader: FileUploader, callback: AnswerRequestCallback) {
    val context = AnswerConfig.appContext ?: return
    // fileList must hold at least one entry, or this throws; later entries are ignored.
    val info = list.fileList[0]
    if (info.uploadId.isNullOrEmpty()) {
        context.contentResolver.openInputStream(info.uri)?.also { inputStream ->
            // Copy the picked content into a temporary file for the multipart upload
            val temp = File.createTempFile("temp", null)
            val tempFileOutputStream = FileOutputStream(temp)
            val buffer = ByteArray(1024)
            var length = 0
            try {
                // The copy moves up to 1024 bytes per read and stops when read returns -1 at the
                // end of the stream.
                while (inputStream.read(buffer).also { length = it } > 0) {
                    tempFileOutputStream.write(buffer, 0, length)
                }
            } catch (e: Throwable) {
                runCatching { tempFileOutputStream.close() }
                runCatching { inputStream.close() }
                temp.delete()
                throw e
            }
            tempFileOutputStream.close()
            inputStream.close()

            val commonParams = DeviceInfoHelper.getInfoParams(context).toMutableMap()
            commonParams.put("mimeType", info.mimeType)
            UiUtils.logDebug("uploadFileTask", "mineType: ${info.mimeType}")
            // The part is named after the uri's last path segment and streams the temp file with
            // the picked mime type.
            val multipartBody = CommonUtils.createFilePart(info.uri?.lastPathSegment, FileRequestBody(temp, info.mimeType))
            SignedRequestBuilder(RetrofitHelper.aiChatUploadUrl).apply {
                secret = "YOUR_SECRET"
                aesKey = "YOUR_AES_KEY"
                addParams(commonParams)
            }.build().apply {
                RetrofitHelper.initService()
                val uploadTask = UploadImageTask(uploader, callback, temp, info)
                RetrofitHelper.service
                    .uploadFile(url.toString(), multipartBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(uploadTask)
                uploader.random?.add(uploadTask)
            }
        }
    } else callback.invoke(true)
}
