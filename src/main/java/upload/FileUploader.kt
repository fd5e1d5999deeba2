package upload

import androidx.lifecycle.viewModelScope
import com.mi.ai.search.business.answers.AlteFenViewModel
import com.mi.ai.search.business.answers.bean.FileInfo
import com.mi.ai.search.business.answers.bean.PickFileBean
import config.AnswerConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.RetrofitHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Uploads the files picked for a question before the question is sent: each file without an
 * uploadId is posted to the answer server's upload endpoint and takes the "fileUri" it answers.
 * The callback gets true once every file has its uploadId, false when one upload fails.
 */
class FileUploader(private val viewModel: AlteFenViewModel) {
    private var job: Job? = null

    fun upload(bean: PickFileBean, callback: (Boolean) -> Any?) {
        job = viewModel.viewModelScope.launch(Dispatchers.IO) {
            val ok = try {
                bean.fileList.all { it.uploadId != null || upload(it) }
            } catch (e: Exception) {
                false
            }
            withContext(Dispatchers.Main) { callback(ok) }
        }
    }

    private fun upload(info: FileInfo): Boolean {
        val context = AnswerConfig.context ?: return false
        val bytes = context.contentResolver.openInputStream(info.uri ?: return false)?.use { it.readBytes() }
            ?: return false
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("mimeType", info.mimeType ?: "")
            .addFormDataPart("file", info.fileName ?: info.uri.lastPathSegment ?: "file",
                bytes.toRequestBody(info.mimeType?.toMediaTypeOrNull()))
            .build()
        val response = RetrofitHelper.executeForString(
            Request.Builder().url(RetrofitHelper.aiChatUploadUrl).post(body).build()) ?: return false
        info.uploadId = JSONObject(response).optString("fileUri").ifEmpty { null }
        return info.uploadId != null
    }

    fun cancel() {
        job?.cancel()
    }
}
