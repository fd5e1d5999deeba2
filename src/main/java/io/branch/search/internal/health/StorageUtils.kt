/*
 * Reports free external-storage bytes as available blocks times block size, or null when the
 * storage is not mounted; for example, 1,000 blocks of 4,096 bytes give 4,096,000.
 */
package io.branch.search.internal.health

import android.os.Environment
import android.os.StatFs

fun isExternalStorageMounted(): Boolean {
    return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
}

fun getAvailableExternalBytes(): Long? {
    if (isExternalStorageMounted()) {
        val path = Environment.getExternalStorageDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        return availableBlocks * blockSize
    }
    return null
}
