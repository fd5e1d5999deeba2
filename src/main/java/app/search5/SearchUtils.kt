/*
 * Formatting and hashing helpers: hex encoding of bytes, duration and timestamp strings, intent
 * URIs, and a combined string hash. asciiHash runs two MurmurHash3 variants over the same UTF-8
 * bytes and joins their hex forms, both through toHex.
 */
package app.search5

import android.content.Intent
import app.bytes.readLong
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
private val HEX_DIGITS = "0123456789abcdef".toCharArray()


/**
 * Each byte becomes two lowercase hex chars, so the output is always twice the array size.
 */
internal fun ByteArray.toHex(): String {

    val len = size
    val out = CharArray(len shl 1)

    var i = 0
    var j = 0

    while (i < len) {
        // The mask drops Byte sign extension: byte 0xAB arrives as 0xFFFFFFAB, the mask keeps
        // 0xA0, ushr 4 gives 10, which is 'a'.
        out[j++] = HEX_DIGITS[(0xF0 and get(i).toInt()).ushr(4)]
        out[j++] = HEX_DIGITS[(0x0F and get(i).toInt())]
        i++
    }

    return String(out)
}

/** Formats a duration in nanoseconds as milliseconds with 3 decimal places. */
internal fun formatDurationMs(duration: Long): String {
    // Divides nanoseconds by one million, so 1,500,000 gives "1.500ms".
    return String.format(Locale.US, "%.3fms", duration / 1000000.0)
}

/** Safely formats a timestamp, returning null (rather than throwing) if it fails. */
internal fun formatTimestamp(timestamp: Long): String? {
    // The date is rendered in the default time zone using the shared formatter.
    return runCatching { dateFormat.format(Date(timestamp)) }.getOrNull()
}

/**
 * Formats a duration in nanoseconds as milliseconds with 3 decimal places and appends the "ms" unit.
 */
internal fun formatDuration(nanoseconds: Long): String {
    return String.format(Locale.US, "%.3f", nanoseconds / 1000000.0) + "ms"
}

/**
 * Produces the intent: scheme string for this intent; the call resolves to Intent's own
 * toUri(int).
 */
fun Intent.toUri(): String = toUri(Intent.URI_INTENT_SCHEME)

/**
 * Returns 8 hex chars of the 32-bit hash, a colon, then 32 hex chars of the 128-bit hash, 41 chars
 * in all.
 */
fun String.asciiHash(): String {

    // MurmurHash3 (32-bit, seed 0) over the UTF-8 encoding, built directly from the chars.
    fun String.murmurHash(): Int {

        fun fmix(h: Int): Int {
            var hash = h
            hash = hash xor (hash ushr 16)
            hash *= -0x7a143595
            hash = hash xor (hash ushr 13)
            hash *= -0x3d4d51cb
            hash = hash xor (hash ushr 16)
            return hash
        }

        fun mixK1(k1: Int): Int {
            var a = k1
            a *= -0x3361d2af
            a = a.rotateLeft(15)
            a *= 0x1b873593
            return a
        }

        fun mixH1(h: Int, l: Int) = (h xor l).rotateLeft(13) * 5 + -0x19ab949c

        var h = 0
        var k = 0
        var bitsLeft = 0
        var bytesLeft = 0

        var i = 0
        while (i < length) {
            // The UTF-8 bytes are built inline with no byte array; width is how many bits this
            // char adds, starting at 8 for ASCII.
            var width = 8
            val next = i + 1
            var codepoint = this[i].code
            if (codepoint >= 0x80) {
                if (codepoint < 0x800) {
                    // Two-byte form packed low byte first: U+00E9 gives 0xC3 then 0xA9, so the
                    // value is 0xA9C3 with width 16.
                    codepoint = ((codepoint shr 6) or 0xc0) or ((0x80 or (codepoint and 0x3f)) shl 8)
                    width = 16
                    i = next
                } else if (codepoint in 0xD800..0xDFFF && next < length) {
                    i += 2
                    // Combines the surrogate pair into one code point
                    val cp = ((codepoint - 0xD7C0) shl 10) + (this[next].code and 0x3ff)
                    // Packs the four UTF-8 bytes little-endian, with the 0xF0 lead byte in the
                    // lowest position.
                    codepoint = ((((cp shr 12) and 0x3f) or 0x80) shl 8) or
                            (((cp shr 18) or 0xf0) and 0xff) or
                            ((((cp shr 6) and 0x3f) or 0x80) shl 16) or
                            ((0x80 or (cp and 0x3f)) shl 24)
                    width = 32
                } else {
                    codepoint = ((codepoint shr 12) or 0xe0) or
                            ((((codepoint shr 6) and 0x3f) or 0x80) shl 8) or
                            ((0x80 or (codepoint and 0x3f)) shl 16)
                    width = 24
                    i = next
                }
            } else {
                i = next
            }

            k = (codepoint shl bitsLeft) or k
            bitsLeft += width
            if (bitsLeft >= 32) {
                h = mixH1(h, mixK1(k))
                bitsLeft -= 32
                // Carries the bytes that did not fit: with 16 bits held plus a 24-bit char,
                // bitsLeft ends at 8 and k gets the char's third byte.
                k = if (bitsLeft == 0) 0 else codepoint ushr (width - bitsLeft)
                bytesLeft += 4
            }
        }
        // A partial final block is mixed into h without the mixH1 step, and its byte count is
        // added.
        if (bitsLeft > 0) {
            bytesLeft += bitsLeft ushr 3
            h = h xor mixK1(k)
        }
        // bytesLeft now holds the total UTF-8 byte length, which is folded in before the final
        // mix.
        return fmix(h xor bytesLeft)
    }

    // MurmurHash3 (x64, 128-bit, seed 0) over the UTF-8 bytes.
    fun String.hash128(): String {

        val c1 = -8663945395140668459L
        val c2 = 5545529020109919103L

        fun fmix64(value: Long): Long {
            var k = value
            k = (k xor (k ushr 33)) * -49064778989728563L
            k = (k xor (k ushr 33)) * -4265267296055464877L
            return k xor (k ushr 33)
        }

        val bytes: ByteArray = toByteArray() // UTF-8

        var i = 0
        val bigNums = LongArray(2)

        // Rounds the length down to a multiple of 16 so the loop reads whole 16-byte blocks; 21
        // bytes gives 16.
        val max64Ba = bytes.size and (0xF).inv()

        while (i < max64Ba) {

            val ba = readLong(i, bytes)
            val bb = readLong(i + 8, bytes)

            val k1 = ba * c1
            val k1Rotated = k1.rotateLeft(31)
            val k1Mixed = k1Rotated * c2

            val h1 = bigNums[0] xor k1Mixed

            bigNums[0] = (h1.rotateLeft(27) + bigNums[1]) * 5 + 0x52DCE729

            val k2 = bb * c2
            val k2Rotated = k2.rotateLeft(33)
            val k2Mixed = k2Rotated * c1

            val h2 = bigNums[1] xor k2Mixed

            bigNums[1] = (h2.rotateLeft(31) + bigNums[0]) * 5 + 0x38495AB5

            i += 16
        }

        val remainderLen = bytes.size and 15

        // Tail bytes are packed little-endian; a 25-byte input leaves 9, so byte 24 goes to k2 and
        // bytes 16 to 23 to k1.
        if (remainderLen > 8) {
            var k2 = 0L
            for (j in remainderLen - 1 downTo 8) {
                k2 = k2 or ((bytes[max64Ba + j].toLong() and 0xffL) shl (8 * (j - 8)))
            }
            bigNums[1] = bigNums[1] xor (k2 * c2).rotateLeft(33) * c1
        }

        if (remainderLen > 0) {
            var k1 = 0L
            for (j in minOf(remainderLen, 8) - 1 downTo 0) {
                k1 = k1 or ((bytes[max64Ba + j].toLong() and 0xffL) shl (8 * j))
            }
            bigNums[0] = bigNums[0] xor (k1 * c1).rotateLeft(31) * c2
        }

        // Both halves take the byte length, then cross-add, mix and cross-add again.
        val mySize = bytes.size.toLong()
        val high = bigNums[1] xor mySize
        val low = (bigNums[0] xor mySize) + high

        val finalMixed1 = fmix64(low)
        val finalMixed2 = fmix64(high + low)

        val h3 = finalMixed1 + finalMixed2
        val h4 = finalMixed2 + h3

        bigNums[0] = h3
        bigNums[1] = h4

        // ByteBuffer writes big-endian, so the hex shows the first half's most significant byte
        // first.
        return ByteBuffer.allocate(16)
            .putLong(bigNums[0])
            .putLong(bigNums[1])
            .array()
            .toHex()
    }

    return "${ByteBuffer.allocate(4).putInt(murmurHash()).array().toHex()}:${hash128()}"
}
