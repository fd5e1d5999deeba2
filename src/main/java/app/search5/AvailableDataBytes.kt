/*
 * Returns the bytes free on the data partition, read anew through StatFs on every call.
 */
package app.search5

import android.os.Environment
import android.os.StatFs

internal object AvailableDataBytes {
    val Instance: () -> Long =
        lambda@{
            val stat = StatFs(Environment.getDataDirectory().path)
            stat.availableBytes
        }
}
