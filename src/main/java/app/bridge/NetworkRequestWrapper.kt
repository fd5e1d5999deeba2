/*
 * Data class holding one untyped value, printed under the NetworkRequestCompat name, with a
 * WorkManager-prefixed log tag.
 */
package app.bridge

import androidx.work.Logger

data class NetworkRequestWrapper(@JvmField val wrapped: Any?) {

    override fun toString(): String = "NetworkRequestCompat(wrapped=$wrapped)"

    companion object {
        @JvmField
        val TAG: String = Logger.tagWithPrefix("NetworkRequestCompat")
    }
}
