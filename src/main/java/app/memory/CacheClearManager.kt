/*
 * Holds a cache-clearing flag and two strings read at construction, plus helpers that format and
 * read memory sizes in megabytes.
 */
package app.memory

import android.content.Context
import miui.util.HardwareInfo
import kotlin.math.abs

class CacheClearManager(val context: Context) {

    /**
     * Set by the clear-cache click to block overlapping cleans.
     */
    var cleaning = false
    val title: String = context.resources.getString(2131952287)
    val summary: String = context.resources.getString(2131952286)

    companion object {
        fun formatMemorySize(memoryMb: Long): String {
            // Below 1024 gives megabytes, e.g. 512M; otherwise gigabytes, 2048 as 2G and 1536 as
            // 1.5G.
            return if (memoryMb < 1024) {
                memoryMb.toString() + "M"
            } else {
                val memoryG = memoryMb / 1024f
                val intMemoryG = memoryG.toInt()
                if (memoryG == intMemoryG.toFloat()) {
                    String.format("%.0fG", memoryG)
                } else {
                    String.format("%.1fG", memoryG)
                }
            }
        }

        fun getFreeMemoryMb(): Int {
            val freeMemoryBytes = HardwareInfo.getFreeMemory()
            val freeMemoryMb = abs(freeMemoryBytes / 1024 / 1024).toInt()
            return freeMemoryMb
        }
    }
}
