/*
 * Runs image search and follow-up questions about an image, and reports outcomes through LiveData
 * holders and analytics events. startImageSearch checks the URI and connectivity, then hands the
 * bytes (typically from compressImage) to uploadImage. uploadImage sends a signed multipart upload
 * on an io thread and delivers the result on the main thread. searchByQuestion uses the file
 * reference in uploadedFileUri when it holds one, and otherwise starts a CompressImageTask with
 * the image and the question. Answers reaching onResponse are unwrapped by extractContent and
 * posted to questionResult.
 */
package app.imagesearch2

import analytics.AnalyticsTracker
import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.dispatch2.AppUtils
import app.dispatch5.SizeQuirks
import app.registry.AiAnswerConfig
import app.registry.ServiceRegistry
import app.search.expression.TaggedHolder
import app.ui.util.UiUtils
import app.upload.FileRequestBody
import okhttp3.MediaType.Companion.toMediaType
import app.util5.CommonUtils
import callback.SearchImageCallback
import com.bumptech.glide.c_2
import com.mi.ai.search.business.imageSearch.model.ImageSearchContent
import device.info.DeviceInfoHelper
import imaging.FetchConfig
import app.scheduler.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import network.RetrofitHelper
import network.SignedRequestBuilder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import prefs.AnswerPrefs
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Result holders receive ImageSearchContent codes: 1 when no image URI is given, 2 when
 * c_2.isInternetAvailable(application) returns false, and 4 when a question starts.
 */
class ImageSearchViewModel(context: Application) : AndroidViewModel(context), Callback {

    /**
     * The same Application given to the constructor; it is used for connectivity checks, device
     * info and opening image streams.
     */
    @JvmField
    val application: Application = context

    /**
     * Gets startImageSearch's early-exit statuses through setValue, so writes from that method
     * must happen on the main thread.
     */
    @JvmField
    val imageSearchResult = MutableLiveData<Any?>()
    /**
     * Read by searchByQuestion as a String; a non-empty value sends the question straight to the
     * chat endpoint with that file reference.
     */
    val uploadedFileUri = MutableLiveData<Any?>()
    /**
     * Gets status 4 as each question starts, then 1 or 2 on an early exit, and later 2 or 5 from
     * onFailure or onResponse.
     */
    val questionResult = MutableLiveData<Any?>()
    val loadingState = MutableLiveData<Any?>()
    /** The camera's flash mode (0 off, 1 auto, 2 on), as the flash button shows it. */
    val flashMode = MutableLiveData<Int>()

    /**
     * Used by compressImage; a null result from compress counts as a failed compression, and the
     * raw bytes are read instead.
     */
    val imageCompressor = FetchConfig(2)
    /**
     * Holds the coroutine launched for a question sent with a stored file reference; the
     * CompressImageTask launch is not kept here.
     */
    var searchJob: Job? = null

    var pendingJob: Job? = null
    var isAvailable = false
    /**
     * Reset to false when a new image search passes its checks.
     */
    @JvmField
    var isScanFinished = false
    var isSearching = false
    var isPending = false

    /**
     * The cast throws ClassCastException during construction if the registry returns anything
     * other than an AiAnswerConfig.
     */
    @JvmField
    val aiSearchConfig = ServiceRegistry.getService() as AiAnswerConfig

    /**
     * Unwraps an answer body. It drops the first six characters and the last one, trims, turns
     * each backslash-quote pair into a plain quote and parses the JSON. Input of six characters or
     * fewer makes substring throw, and text with no parsable JSON or no content key makes
     * JSONObject or getString throw; onResponse catches both cases.
     */
    fun extractContent(content: String): String {
        val json = content.substring(6, content.length - 1).trim { it <= ' ' }
        val content = JSONObject(
            json.replace(
                "\\\\\"".toRegex(),
                "\""
            ).replace("\\\\\"".toRegex(), "\"")
        ).getString("content")
        // The answer text carries line breaks as the two characters backslash and n; this turns
        // each pair into a real newline.
        val convertContent = content.replace("\\n", "\n")
        UiUtils.logDebug(
            "ImageSearchViewModel",
            "content: $convertContent"
        )
        return convertContent
    }

    /**
     * Logs an ai_answer_state event. from is always 2, and ai_source comes from the
     * ai_search_channel preference; a missing value and null both fall back to an empty string.
     */
    fun reportAnswerState(state: String) {
        val aiSource = AnswerPrefs.instance.getString(
            "ai_search_channel",
            ""
        ) ?: ""
        val content: MutableMap<String, String> = HashMap()
        content["from"] = "2"
        content["state"] = state
        content["ai_source"] = aiSource
        AnalyticsTracker.trackEvent(
            "ai_answer_state",
            content as Map<String, String>
        )
    }

    /**
     * Sends the elapsed time under the reason key and the request type under type, both as decimal
     * strings; for example, type 4 and 1250 ms give reason 1250 and type 4.
     */
    fun reportRequestTime(requestType: Int, time: Long) {
        Log.i("ImageSearchViewModel", "图像搜索耗时：$time")
        val stringTime = java.lang.String.valueOf(time)
        val stringType = java.lang.String.valueOf(requestType)
        val content: MutableMap<String, String> = HashMap()
        content["reason"] = stringTime
        content["type"] = stringType
        AnalyticsTracker.trackEvent(
            "api_content_request",
            content as Map<String, String>
        )
    }

    /**
     * Maps search_type 4 to scan_item and every other value to scan_text; for example, search_type
     * 6 with reason 3 logs function_type scan_text and reason 3.
     */
    fun reportRequestFail(search_type: Int, reason: Int) {
        var type = java.lang.String.valueOf(reason)
        var errorType = "scan_text"
        if (search_type == 4) {
            errorType = "scan_item"
        }
        val content: MutableMap<String, String> = HashMap()
        content["reason"] = type
        content["function_type"] = errorType
        AnalyticsTracker.trackEvent(
            "api_request_fail",
            content as Map<String, String>
        )
    }

    /**
     * Reads the whole stream behind uri into memory, and both streams are closed by use. Returns
     * null when the resolver gives no stream, or when opening or reading throws IOException or
     * SecurityException.
     */
    fun readUriBytes(context: Context, uri: Uri): ByteArray? {
        return try {
            val openInputStream = context.contentResolver.openInputStream(uri)
            if (openInputStream == null) {
                null
            } else {
                val bytes = openInputStream.use { inputStream ->
                    val content = ByteArrayOutputStream().use { outputStream ->
                        AppUtils.copyStream(inputStream, outputStream)
                        outputStream.toByteArray()
                    }
                    content
                }
                bytes
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: SecurityException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns compressed bytes when compress gives a non-null result, otherwise the original bytes
     * from readUriBytes, otherwise an empty array. Any exception also gives an empty array, and
     * uploadImage then streams the original file instead.
     */
    fun compressImage(
        context: Context,
        imageUri: Uri
    ): ByteArray {
        val startReadTime = System.currentTimeMillis()

        return try {
            // The return inside run leaves compressImage directly, so the fallback and error paths
            // skip the timing log in also; only a successful compression is timed.
            imageCompressor.compress(context, imageUri) ?: run {
                Log.i("ImageSearchViewModel", "Compression Failed")
                val data = readUriBytes(context, imageUri)
                if (data == null) {
                    UiUtils.logDebug(
                        "ImageSearchViewModel",
                        "The conversion of the original image failed"
                    )
                }
                return data ?: ByteArray(0)
            }
        } catch (e: Exception) {
            UiUtils.logError("ImageSearchViewModel", "Compression error: ${e.message}")
            return ByteArray(0)
        }.also { bytes ->
            try {
                val endReadTime = System.currentTimeMillis()
                UiUtils.logDebug(
                    "ImageSearchViewModel",
                    "Success, byteArray:${bytes.size}, processing time:${endReadTime - startReadTime}"
                )
            } catch (e: Exception) {
                UiUtils.logError("ImageSearchViewModel", "Compression error: ${e.message}")
            }
        }
    }

    /**
     * Must run on the main thread because of setValue. A null URI yields status 1 and no
     * connectivity yields status 2, and in both cases nothing is uploaded.
     */
    fun startImageSearch(requestType: Int, imageUri: Uri?, byteArray: ByteArray) {
        if (imageUri == null) {
            imageSearchResult.setValue(
                ImageSearchContent(
                    1,
                    null,
                    null,
                    null
                )
            )
            return
        }

        if (!c_2.isInternetAvailable(application)) {
            imageSearchResult.setValue(
                ImageSearchContent(
                    2,
                    null,
                    null,
                    null
                )
            )
            return
        }

        // Cleared only after both checks pass, so an early exit leaves the previous scan's flag as
        // it was.
        isScanFinished = false
        val params = HashMap<String, String>().apply {
            put("type", requestType.toString())
        }
        AnalyticsTracker.trackEvent("scan_action", params)

        // requestType 1 becomes api type 4, and any other value becomes 6.
        val apiType = if (requestType == 1) 4 else 6

        val startTime = System.currentTimeMillis()

        // The callback carries the api type, the start time for timing the request and this view
        // model, and is then handed to uploadImage.
        val searchImageCallback = SearchImageCallback().apply {
            searchType = apiType
            requestStartTime = startTime
            viewModel = this@ImageSearchViewModel
        }

        uploadImage(byteArray, imageUri, searchImageCallback)
    }

    /**
     * Builds the multipart part from byteArray, or from a temp copy of the original file when
     * byteArray is empty. It then signs a request with the device info parameters plus mimeType
     * and subscribes the upload.
     */
    fun uploadImage(
        byteArray: ByteArray,
        imageUri: Uri,
        searchImageCallback: SearchCallback
    ) {
        val infoParams = DeviceInfoHelper.getInfoParams(application)
        val infoParamsJson = infoParams.toMutableMap().apply {
            put("mimeType", "image/jpeg")
        }

        UiUtils.logDebug("uploadFileTask", "mineType: image/jpeg")
        var part = CommonUtils.createFilePart(
            imageUri.lastPathSegment,
            byteArray.toRequestBody("image/jpeg".toMediaType())
        )

        // Fall back to streaming the original file when no bytes were produced
        var uploadTempFile: File? = null
        // If the stream cannot be opened, the part keeps its empty body and is uploaded as it is.
        if (byteArray.isEmpty()) {
            val inputStream: InputStream? = try {
                application.contentResolver.openInputStream(imageUri)
            } catch (e: IOException) {
                null
            } catch (e: SecurityException) {
                null
            }

            if (inputStream != null) {
                // A null suffix gives a .tmp name in the default temp directory; doFinally deletes
                // the file once the upload completes, fails or is disposed.
                val tempFile = File.createTempFile("temp", null)
                uploadTempFile = tempFile
                inputStream.use { source ->
                    FileOutputStream(tempFile).use { out ->
                        val buf = ByteArray(1024)
                        var len: Int
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        while (source.read(buf).also { len = it } > 0) {
                            out.write(buf, 0, len)
                        }
                    }
                }
                part = CommonUtils.createFilePart(
                    imageUri.lastPathSegment,
                    FileRequestBody(
                        tempFile,
                        "image/jpeg"
                    )
                )
            }
        }

        val request = SignedRequestBuilder(RetrofitHelper.aiChatUploadUrl).apply {
            secret = "YOUR_APP_SECRET"
            aesKey = "YOUR_AES_KEY"
            addParams(infoParamsJson)
        }.build()

        // Must run before service is read on the next line; if uploadFile returns null, nothing is
        // subscribed.
        RetrofitHelper.initService()

        // The result goes to a SizeQuirks built with 4, the search callback and this view model.
        RetrofitHelper.service.uploadFile(request.url.toString(), part)?.let { observable ->
            observable.subscribeOn(Schedulers.io())
                .doFinally { uploadTempFile?.delete() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SizeQuirks(4, searchImageCallback, this))
        }
    }

    fun searchByQuestion(
        question: String,
        imageUri: Uri?
    ) {
        // Posted first, so observers see the question start even when the URI or connectivity
        // check then ends it with 1 or 2; setValue ties this method to the main thread.
        questionResult.setValue(
            ImageSearchContent(
                4,
                null,
                null,
                null
            )
        )

        if (imageUri == null) {
            questionResult.setValue(
                ImageSearchContent(
                    1,
                    null,
                    null,
                    null
                )
            )
            return
        }

        if (!c_2.isInternetAvailable(application)) {
            questionResult.setValue(
                ImageSearchContent(
                    2,
                    null,
                    null,
                    null
                )
            )
            return
        }

        // A null or empty stored reference sends the flow to CompressImageTask instead of the chat
        // request.
        val fileUri = uploadedFileUri.value as String?

        if (fileUri != null && (fileUri.length != 0)) {
            // The body names the file by mimeType and fileUri and sends the question as msg with
            // type 5.
            searchJob = viewModelScope.launch(Dispatchers.IO) {

                val infoParams = DeviceInfoHelper.getInfoParams(application)

                val fileInfoList = JSONArray().apply {
                    put(JSONObject().apply {
                        put("mimeType", "image/jpeg")
                        put("fileUri", fileUri)
                    })
                }

                val reqBody = JSONObject().apply {
                    put("msg", question)
                    put("type", 5)
                    put("fileInfoList", fileInfoList)
                }

                val request = SignedRequestBuilder(RetrofitHelper.aiChatUrl).apply {
                    secret = "YOUR_APP_SECRET"
                    aesKey = "YOUR_AES_KEY"
                    addParams(infoParams)
                    setBody(reqBody.toString())
                }.build()

                val call = OkHttpClient().newCall(request)

               isSearching = false

                // Reports answer state 1 before the call is queued.
                reportAnswerState("1")

                // enqueue returns at once, and the result goes to a TaggedHolder created with this
                // view model and 5.
                call.enqueue(
                    TaggedHolder(this@ImageSearchViewModel, 5)
                )
            }
        } else {
            // This launch is not kept in searchJob; CompressImageTask gets the image, the question
            // and null, and its invokeSuspend runs directly inside the coroutine.
            viewModelScope.launch(
                Dispatchers.IO,
                block = { CompressImageTask(this@ImageSearchViewModel, imageUri, question, null).invokeSuspend(Unit) }
            )
        }
    }

    /** The question's request failed: status 2 (the page's load error). */
    override fun onFailure(call: Call, e: IOException) {
        // postValue lets this run on OkHttp's callback thread, where setValue would throw.
        questionResult.postValue(ImageSearchContent(2, null, null, null))
    }

    /** The question's answer: status 5 with the answer's content, or status 2 when it can't be read. */
    override fun onResponse(call: Call, response: Response) {
        // response.use closes the body even when reading or parsing throws. A missing body becomes
        // an empty string, which extractContent rejects, so the result ends as status 2.
        val answer = try {
            response.use { extractContent(it.body?.string().orEmpty()) }
        } catch (e: Exception) {
            UiUtils.logError("ImageSearchViewModel", "answer error: ${e.message}")
            null
        }
        // Status 5 carries the answer text in the third argument.
        questionResult.postValue(ImageSearchContent(if (answer == null) 2 else 5, null, answer, null))
    }
}
