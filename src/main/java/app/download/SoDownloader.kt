package app.download

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

/**
 * Downloads the archive at downloadUrl as soFileName and unpacks it into files/jni, replacing what
 * was there; false when that fails, with nothing left behind. (The work of the left-out
 * app/so/SoDownloadCoroutine.java.)
 */
suspend fun downloadSo(context: Application, soFileName: String, downloadUrl: String?): Boolean =
    withContext(Dispatchers.IO) {
        val jniDir = File(context.filesDir, "jni")
        val archiveFile = File(context.filesDir, soFileName)
        try {
            jniDir.deleteRecursively()
            jniDir.mkdirs()
            val client = OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
            client.newCall(Request.Builder().url(downloadUrl!!).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("HTTP " + response.code)
                }
                response.body?.byteStream()?.use { input ->
                    FileOutputStream(archiveFile).use { input.copyTo(it) }
                }
            }
            val jniPath = jniDir.canonicalPath
            ZipInputStream(FileInputStream(archiveFile)).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val entryFile = File(jniDir, entry.name)
                    val entryPath = entryFile.canonicalPath
                    if (entryPath != jniPath && !entryPath.startsWith(jniPath + File.separator)) {
                        throw IOException("Zip entry outside target directory: " + entry.name)
                    }
                    if (entry.isDirectory) {
                        entryFile.mkdirs()
                        continue
                    }
                    entryFile.parentFile?.mkdirs()
                    FileOutputStream(entryFile).use { zip.copyTo(it) }
                }
            }
            archiveFile.delete()
            true
        } catch (e: Throwable) {
            // Partly unpacked files are removed.
            jniDir.deleteRecursively()
            Logger2.logError("SoDownloader", "downloadAndExtract failed: " + (e.message ?: ""))
            false
        }
    }
