/*
 * Presents several byte arrays as one ByteString, located through directory: for segment s,
 * directory[s] is the cumulative end offset in the logical string and directory[segments.size + s]
 * is where its bytes start inside segments[s]. Reads, comparisons, hashing and digesting walk the
 * segments in order, turning logical positions into positions within a segment; Segments.segmentOf
 * picks the segment that holds a position. Operations without segment-aware code first flatten
 * into one array with toByteArrayInternal and delegate to a plain ByteString. hashCode caches its
 * result in hash.
 */
package bytestring

import arrays.ArrayFormatter
import bytes.Segments
import com.bumptech.glide.c_2
import java.security.MessageDigest

class SegmentedByteString(
  @JvmField @Transient val segments: Array<ByteArray>,

  // First segments.size entries: cumulative end offsets; the rest: start positions within each segment.
  @JvmField @Transient val directory: IntArray,
) : ByteString(ByteArray(0)) {

  override fun utf8(): String = throw NullPointerException()

  override fun digest(algorithm: String): ByteString {
    val messageDigest = MessageDigest.getInstance(algorithm)
    var segmentOffset = 0
    for (s in segments.indices) {
      val segmentPos = directory[segments.size + s]
      // A segment's length is its end offset minus the previous one: with directory [3, 7, 10, 0,
      // 2, 0], segment 1 holds 7 - 3 = 4 bytes starting at index 2.
      val nextSegmentOffset = directory[s]
      messageDigest.update(
        segments[s],
        segmentPos,
        nextSegmentOffset - segmentOffset,
      )
      segmentOffset = nextSegmentOffset
    }
    val result = messageDigest.digest()
    return ByteString(result)
  }

  override fun size(): Int {
    // The last cumulative end offset is the total length.
    return directory[segments.lastIndex]
  }

  override fun base64(): String {
    return ByteString(toByteArrayInternal()).base64()
  }

  override fun toByteArray(): ByteArray {
    return toByteArrayInternal()
  }

  /**
   * Two strings are equal when their sizes match and every byte matches, checked as a prefix of
   * the full length.
   */
  override fun equals(other: Any?): Boolean = other === this ||
    other is ByteString && other.size() == size() &&
    startsWith(other, size())

  override fun getByte(pos: Int): Byte {
    c_2.checkOffsetAndCount(directory[segments.lastIndex].toLong(), pos.toLong(), 1L)

    val segmentIndex = Segments.segmentOf(this, pos)
    val segmentOffset = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
    val offset = directory[segments.size + segmentIndex]

    // With the example directory, pos 5 falls in segment 1, so segmentOffset is 3, offset is 2,
    // and the byte is segments[1][4].
    return segments[segmentIndex][pos - segmentOffset + offset]
  }

  override fun rangeEquals(
    offset: Int,
    other: ByteArray,
    otherOffset: Int,
    byteCount: Int,
  ): Boolean {
    var offset = offset
    var otherOffset = otherOffset
    // Out-of-range arguments return false rather than throwing.
    if (offset < 0 || offset > size() - byteCount ||
      otherOffset < 0 || otherOffset > other.size - byteCount
    ) {
      return false
    }

    val limit = offset + byteCount
    var segmentIndex = Segments.segmentOf(this, offset)
    while (offset < limit) {
      val segmentOffset = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
      val segmentSize = directory[segmentIndex] - segmentOffset
      val offset_ = directory[segments.size + segmentIndex]
      // Each pass is clamped to whichever comes first, the end of this segment or the end of the
      // range.
      val limit_ = minOf(limit, segmentOffset + segmentSize)
      val count = limit_ - offset

      val result = c_2.a(
        segments[segmentIndex], offset - segmentOffset + offset_,
        otherOffset, other,
        count,
      )

      if (!result) {
        return false
      }

      // After the first pass, offset equals the next segment's start, so comparison resumes at
      // that segment's first stored byte.
      otherOffset += count
      offset += count
      segmentIndex++
    }
    return true
  }

  override fun hashCode(): Int {
    // Zero means not yet computed, so a content hash that is really 0 is recomputed on every call.
    val result = hash
    if (result != 0) return result

    var newResult = 1
    var segmentOffset = 0
    for (s in segments.indices) {
      val segmentPos = directory[segments.size + s]
      val nextSegmentOffset = directory[s]
      val segment = segments[s]

      val limit = segmentPos + nextSegmentOffset - segmentOffset
      var i = segmentPos
      while (i < limit) {
        // The running hash carries across segment boundaries in logical order, so the result
        // depends only on the bytes and not on how they are split.
        newResult = 31 * newResult + segment[i]
        i++
      }
      segmentOffset = nextSegmentOffset
    }
    return newResult.also { hash = it }
  }

  override fun startsWith(
    prefix: ByteString,
    byteCount: Int,
  ): Boolean {
    // A byteCount larger than this string returns false at once.
    if (size() - byteCount >= 0) {
      var segmentIndex = Segments.segmentOf(
        this, 0,
      )
      var otherOffset = 0
      var count = 0
      while (count < byteCount) {
        val segmentOffset = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
        val segmentSize = directory[segmentIndex] - segmentOffset
        val offset_ = directory[segments.size + segmentIndex]
        // limit is a logical position; otherOffset always equals count, because both advance
        // together from 0.
        val limit = minOf(
          byteCount,
          segmentOffset + segmentSize,
        )

        val result = prefix.rangeEquals(
          otherOffset,
          segments[segmentIndex], count - segmentOffset + offset_,
          limit - count,
        )
        if (!result) {
          return false
        }
        otherOffset += (limit - count)
        count += (limit - count)
        segmentIndex++
      }
      return true
    }
    return false
  }

  override fun toAsciiLowercase(): ByteString {
    return ByteString(toByteArrayInternal()).toAsciiLowercase()
  }

  override fun write(
    buffer: Buffer2,
    byteCount: Int,
  ) {
    var segmentIndex = Segments.segmentOf(
      this, 0,
    )
    var count = 0
    while (count < byteCount) {
      val segmentOffset = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
      val segmentSize = directory[segmentIndex] - segmentOffset
      val offset = directory[segments.size + segmentIndex]
      val limit = minOf(
        byteCount,
        segmentOffset + segmentSize,
      )
      // Translates logical position count into an index inside the current segment's array.
      val segmentPos = offset + count - segmentOffset

      val segment = Segment(
        segments[segmentIndex], segmentPos,
        segmentPos + limit - count,
        true,
      )
      // An empty buffer gets a one-element ring in which the segment links to itself; otherwise
      // push is called on the current tail, head.prev.
      if (buffer.head == null) {
        segment.prev = segment
        segment.next = segment
        buffer.head = segment
      } else {
        buffer.head!!.prev!!.push(segment)
      }
      count += (limit - count)
      segmentIndex++
    }
    // The buffer size grows once by the full byteCount after all pieces are linked.
    buffer.size += byteCount.toLong()
  }

  fun toByteArrayInternal(): ByteArray {
    val result = ByteArray(size())
    var resultPos = 0
    var segmentOffset = 0
    for (s in segments.indices) {
      val segmentPos = directory[segments.size + s]
      val nextSegmentOffset = directory[s]
      val segment = segments[s]
      val size = nextSegmentOffset - segmentOffset
      ArrayFormatter.copyInto(
        segment, resultPos,
        segmentPos, result,
        segmentPos + size,
      )
      // resultPos advances by each segment's length, so segments are laid end to end in the
      // result.
      resultPos += size
      segmentOffset = nextSegmentOffset
    }
    return result
  }

  override fun toString(): String {
    return ByteString(toByteArrayInternal()).toString()
  }
}
