/*
 * Converts stored values into in-memory forms. A storage flag word becomes an integer encoding,
 * and a state index becomes a run state code. Serialized byte arrays are read back into an int
 * mapping or an ordered URI set, and an overlay state becomes a window layout. Both byte readers
 * expect an ObjectInputStream that holds a count followed by that many entries, and both treat an
 * empty array as no data. The functions are independent and keep no state.
 */
package app.search.util

import errors.ElfException
import android.net.Uri
import android.support.v4.media.session.d_2
import android.util.Log
import app.bridge.NetworkRequestWrapper
import app.rewarded.impl.OverlayFadeState
import com.xiaomi.onetrack.MiscHelpers
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.ObjectInputStream
import layout.WindowLayout
import proto.IntegerEncoding
import state.StateIndex
import uris.UriEntry

/**
 * Library code of app.search.util.CommonUtils (WorkManager type converters,
 * a protobuf encoding read, a window layout conversion); nothing in the project calls it.
 * Kept here whole, left out of the build.
 */
class CommonUtilsLib {
    companion object {
        @JvmStatic
        fun parseEncodingType(storageFlags: Long): IntegerEncoding {
            // Keeps bits 33 to 62 and drops the low 33 bits and the sign bit. For example, flags
            // 0x200000005 mask to 1 shl 33 and map to SIGNED; any other bit set in that range
            // gives FIXED.
            val masked = storageFlags and 0x7FFFFFFE00000000L

            return when (masked) {
                0L -> IntegerEncoding.DEFAULT
                1L shl 33 -> IntegerEncoding.SIGNED
                else -> IntegerEncoding.FIXED
            }
        }

        @JvmStatic
        fun toRunState(state: Int): Int {
            MiscHelpers.checkNotNull(state, "state")

            // Indices 0 to 5 map to the same number, and any other index throws.
            return when (StateIndex.indexOf(state)) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                5 -> 5
                else -> throw ElfException('\u0000', 20)
            }
        }

        @JvmStatic
        fun readIntMapping(bytes: ByteArray): NetworkRequestWrapper {
            // An empty array yields a wrapper around null rather than an empty mapping.
            if (bytes.size == 0) {
                return NetworkRequestWrapper(null)
            }
            return ByteArrayInputStream(bytes).use { bais ->
                ObjectInputStream(bais).use { inputStream ->
                    val keyCount = inputStream.readInt()
                    val keys = IntArray(keyCount)
                    for (i in 0 until keyCount) {
                        keys[i] = inputStream.readInt()
                    }
                    val valueCount = inputStream.readInt()
                    val values = IntArray(valueCount)
                    for (i in 0 until valueCount) {
                        values[i] = inputStream.readInt()
                    }
                    // The values array is passed before the keys array.
                    d_2.e(values, keys)
                }
            }
        }

        @JvmStatic
        fun toWindowLayout(lp: OverlayFadeState): WindowLayout {
            // 4103 is kept as the window mode when windowMode is 0 or not in the list below.
            var type = 4103

            val new = WindowLayout()
            new.screenWidth = lp.screenSize.x
            new.screenHeight = lp.screenSize.y
            new.windowWidth = lp.windowSize.x
            new.windowHeight = lp.windowSize.y
            new.windowType = lp.windowType
            if (lp.windowMode != 0) {
                when (lp.windowMode) {
                    4097  -> type  = 4097
                    4098  -> type  = 4098
                    // Mode 4099 maps to 4100 rather than to itself, and every other listed mode is
                    // kept as is.
                    4099  -> type  = 4100
                    8192  -> type  = 8192
                    8193  -> type  = 8193
                    8194  -> type  = 8194
                    8195  -> type  = 8195
                    8196  -> type  = 8196

                    else  -> Log.w("MiuixWarning",
                        "Unknown window mode for : ${java.lang.Integer.toHexString(lp.windowMode)}")
                }
            }
            new.windowMode = type
            new.windowState = lp.windowState
            return new
        }

        @JvmStatic
        fun readUriSet(bytes: ByteArray): LinkedHashSet<UriEntry> {
            val result = LinkedHashSet<UriEntry>()
            // An empty array gives an empty set, without opening a stream.
            if (bytes.size == 0) {
                return result
            }
            ByteArrayInputStream(bytes).use { baos ->
                try {
                    ObjectInputStream(baos).use { inputStream ->
                        val totalSize = inputStream.readInt()
                        for (index in 0 until totalSize) {
                            // Each entry is a UTF string holding the URI, followed by a boolean,
                            // and entries are added in stream order.
                            val uri = Uri.parse(inputStream.readUTF())
                            val isFileScheme = inputStream.readBoolean()
                            result.add(UriEntry(isFileScheme, uri))
                        }
                    }
                } catch (e: IOException) {
                    // On a truncated or corrupt stream the error is printed, and the entries read
                    // so far are still returned.
                    e.printStackTrace()
                }
            }
            return result
        }
    }
}
