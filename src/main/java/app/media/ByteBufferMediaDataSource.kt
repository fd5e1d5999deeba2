/*
 * Serves media reads from a buffer held in memory, treating the buffer's limit as the data size.
 */
package app.media

import android.media.MediaDataSource
import java.nio.ByteBuffer

/**
 * Media data read from a buffer held in memory.
 */
class ByteBufferMediaDataSource(private val buffer: ByteBuffer) : MediaDataSource() {

    override fun readAt(position: Long, out: ByteArray, offset: Int, size: Int): Int {
        if (position >= buffer.limit()) {
            return -1
        }
        buffer.position(position.toInt())
        // A read near the end is cut short: with limit 100, position 90 and size 20, only 10 bytes
        // are copied.
        val count = minOf(size, buffer.remaining())
        buffer.get(out, offset, count)
        return count
    }

    override fun getSize(): Long = buffer.limit().toLong()

    override fun close() {}
}
