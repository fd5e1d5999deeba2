// Firebase sessions' text encoding (not served).
package app.util

import java.nio.charset.Charset

object Encodings {
    @JvmField
    val UTF8: Charset = Charsets.UTF_8
}
