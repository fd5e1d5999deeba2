package app.finder.json

import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer

/**
 * OutputStream adapter selected by [kind]:
 *
 * - `0` — writes go into a [ByteBuffer]
 * - `1` — writes and flushes go to a [FileOutputStream]; closing does not close it
 */
class SinkOutputStream(
    // wrapped type depends on kind: ByteBuffer | FileOutputStream
    @JvmField
    val wrapped: Any?,

    @JvmField
    val kind: Int,
) : OutputStream() {
    @Throws(IOException::class)
    override fun write(i: Int) = when (kind) {
        // ByteBuffer.put throws BufferOverflowException when the buffer has no room.
        0 -> (wrapped as ByteBuffer).put(i.toByte()).let { noop() }
        else -> (wrapped as FileOutputStream).write(i)
    }

    @Throws(IOException::class)
    override fun write(bs: ByteArray) = when (kind) {
        1 -> (wrapped as FileOutputStream).write(bs)
        else -> super.write(bs)
    }

    @Throws(IOException::class)
    override fun write(bs: ByteArray, offset: Int, length: Int) = when (kind) {
        0 -> (wrapped as ByteBuffer).put(bs, offset, length).let { noop() }
        else -> (wrapped as FileOutputStream).write(bs, offset, length)
    }

    /**
     * Kind 1 never closes the FileOutputStream; closing it is up to its owner.
     */
    @Throws(IOException::class)
    override fun close() = when (kind) {
        1 -> noop()
        else -> super.close()
    }

    @Throws(IOException::class)
    override fun flush() = when (kind) {
        // For kind 0, OutputStream.flush() does nothing, since writes land straight in the buffer.
        1 -> (wrapped as FileOutputStream).flush()
        else -> super.flush()
    }

    private fun noop() { /* intentionally empty */
    }
}
