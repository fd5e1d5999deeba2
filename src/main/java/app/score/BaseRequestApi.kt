package app.score

import app.predownload.PreInstallIconManager
import network.RetrofitHelper
import okhttp3.Request
import java.io.InputStream

/**
 * A score table the server publishes: when an update is due, the request body is posted to the
 * request url and the answer (which names the table's download url) is handed to
 * [handleResponse]; [downloadPBFile] fetches the table itself.
 */
abstract class BaseRequestApi {
    /** The hot score group the request asks for. */
    var hotGroup = 0

    /** The card source the global app scores are stored under (SearchItemDbManager's default). */
    val source = "APP"

    abstract fun getRequestUrl(): String

    abstract fun getRequestBody(): String

    abstract fun handleResponse(responseBody: String)

    /** Whether the stored table is old enough to be fetched again. */
    abstract fun checkUpdateTime(): Boolean

    abstract fun requestApi()

    fun checkDataConfig() {
        if (!checkUpdateTime()) return
        requestScore()
    }

    fun requestScore() {
        val response = RetrofitHelper.requestSigned(getRequestUrl(), emptyMap<String, String>(), null, getRequestBody()) ?: return
        handleResponse(RetrofitHelper.decryptResponse(response, false))
    }

    fun isLocalInstalledApp(pkg: String): Boolean = PreInstallIconManager.isAppInstalled(pkg)

    /** Downloads the table at url and hands its bytes to onStream; an error status does nothing. */
    fun downloadPBFile(url: String, onStream: (InputStream) -> Unit) {
        RetrofitHelper.executeCall(Request.Builder().url(url).build()).use { response ->
            val body = response.body
            if (response.isSuccessful && body != null) {
                body.byteStream().use(onStream)
            }
        }
    }
}
