/*
 * Gates initialization on free disk space. While the flag file is absent, canInitialize requires
 * more than 3 MB available on the data partition. Once createFlag has written the file, the space
 * check is skipped.
 */
package io.branch.search.internal.util

import android.content.Context
import android.os.Environment
import android.os.StatFs
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal class InitFlagStore(private val context: Context) {

    private val minFreeBytes = 3L * 1024L * 1024L // 3 MB

    private val flagFile = File(context.filesDir, "FLAG_BNC_INIT")

    private fun getAvailableBytes(): Long {
        val statFs = StatFs(Environment.getDataDirectory().absolutePath)
        return statFs.availableBlocksLong * statFs.blockSizeLong
    }

    @Throws(IOException::class)
    private fun touchFile(file: File) {
        if (!file.exists()) FileOutputStream(file).close()
        file.setLastModified(System.currentTimeMillis())
    }

    fun canInitialize(): Boolean {
        return !isFlagMissing() || getAvailableBytes() > minFreeBytes
    }

    fun isFlagMissing(): Boolean = !flagFile.exists()

    fun createFlag(){
        // An IOException here is ignored, so the flag can stay missing and the space check keeps
        // applying on later calls.
        try {
            touchFile(flagFile)
        } catch (_: IOException) { }
    }

    companion object {

    }
}
