package app.bytes

/**
 * The eight bytes at offset as a little-endian long, as MurmurHash3 reads its blocks.
 */
fun readLong(offset: Int, bytes: ByteArray): Long {
    var value = 0L
    for (j in 7 downTo 0) {
        value = (value shl 8) or (bytes[offset + j].toLong() and 0xffL)
    }
    return value
}
