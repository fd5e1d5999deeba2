/*
 * Adapts a ByteBuffer, a Buffer2 or a RealSource to InputStream, and kind picks which cast and
 * logic each call uses. Single-byte reads return 0 to 255, or -1 at the end of data. For a
 * RealSource, reads first use its in-memory buffer and pull up to 8192 more bytes from the
 * underlying source only when that buffer is empty.
 */
package app.finder.json

import bytestring.Buffer2
import bytestring.ByteSource
import bytestring.RealSource
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * InputStream adapter selected by [kind]:
 *
 * - **kind=0**: [ByteBuffer]-backed
 * - **kind=1**: [Buffer2]-backed
 * - **other**: [RealSource]-backed; reading a closed source throws
 */
class SourceInputStream : InputStream {
    // wrapped type depends on kind: ByteBuffer | Buffer2 | RealSource
    @JvmField
    val kind: Int

    @JvmField
    val wrapped: Any?

    constructor(source: ByteSource?, kind: Int) : super() {
        // The caller must pass a kind that matches the source's runtime type: 1 for Buffer2, and
        // other values for RealSource.
        this.kind = kind
        wrapped = source
    }

    /**
     * Reads advance this buffer's position.
     */
    constructor(buffer: ByteBuffer?) : super() {
        kind = 0
        wrapped = buffer
    }

    @Throws(IOException::class)
    override fun read(): Int = when (kind) {
        0 -> {
            val buffer = wrapped as ByteBuffer
            // Masking keeps a 0xFF byte as 255, so it cannot be confused with the -1 end marker.
            if (buffer.hasRemaining()) buffer.get().toInt() and 0xFF else -1
        }

        1 -> {
            val buffer = wrapped as Buffer2
            if (buffer.size > 0L) buffer.readByte().toInt() and 0xFF else -1
        }

        else -> {
            val source = wrapped as RealSource
            if (source.closed) throw IOException("closed")
            // An empty buffer is refilled once, and -1 from the underlying read means end of
            // stream.
            source.buffer.let { if (it.size == 0L && source.source.read(it, 8192L) == -1L) -1 else it.readByte().toInt() and 0xFF }
        }
    }

    @Throws(IOException::class)
    override fun read(data: ByteArray, offset: Int, length: Int): Int = when (kind) {
        0 -> {
            val buffer = wrapped as ByteBuffer
            // May return fewer bytes than asked: with 3 remaining and a length of 10, it copies 3
            // and returns 3.
            if (!buffer.hasRemaining()) -1
            else minOf(length, buffer.remaining()).also { buffer.get(data, offset, it) }
        }

        1 -> (wrapped as Buffer2).readInto(data, offset, length)

        else -> {
            val source = wrapped as RealSource
            if (source.closed) throw IOException("closed")
            com.bumptech.glide.c_2.checkOffsetAndCount(data.size, offset, length)
            val buffer = source.buffer
            if (buffer.size == 0L && source.source.read(buffer, 8192L) == -1L) -1
            else buffer.readInto(data, offset, length)
        }
    }

    @Throws(IOException::class)
    override fun available(): Int = when (kind) {
        0 -> (wrapped as ByteBuffer).remaining()
        // A Long size is clamped, so a buffer holding 3,000,000,000 bytes reports 2147483647.
        1 -> minOf((wrapped as Buffer2).size, Int.MAX_VALUE.toLong()).toInt()
        else -> {
            val source = wrapped as RealSource
            if (source.closed) throw IOException("closed")
            // Counts only the bytes already buffered and never reads from the underlying source.
            minOf(source.buffer.size, Int.MAX_VALUE.toLong()).toInt()
        }
    }

    @Throws(IOException::class)
    override fun close() = when (kind) {
        // The default InputStream.close does nothing.
        1 -> noop() // Buffer2: in-memory, close is no-op
        2 -> (wrapped as RealSource).close()
        else -> super.close()
    }

    override fun toString(): String = when (kind) {
        1 -> "${wrapped}.inputStream()"
        2 -> "${wrapped}.inputStream()"
        else -> super.toString()
    }

    private fun noop() { /* intentionally empty */
    }
}
