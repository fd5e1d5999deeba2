/*
 * Owns one BufferBuilder and collects the offsets of finished tables in tables, which
 * ObjectBuilder instances from startTable append to when they finish. createIntVector writes lists
 * of those offsets as vectors. Only one vector may be open at a time, and the buffer's nested flag
 * enforces this.
 */
package news.flatbuffers;

import app.sort.BufferBuilder;

import java.util.ArrayList;

public final class FlatBufferBuilder {
  public final BufferBuilder buffer;
  public final long version = 1L;
  public final ArrayList<Integer> tables = new ArrayList<>();
  public Long defaultLong;
  public Integer defaultInt;
  public Long longField;
  public Integer intField;
  public Long nullableLong;
  public Integer nullableInt;

  public FlatBufferBuilder() {
    this.buffer = new BufferBuilder();
  }

  /**
   * Writes the list as a vector of relative offsets and returns the vector's offset. Each element
   * must be an Integer offset already in the buffer; an empty list yields a vector that holds only
   * the count 0.
   */
  public final int createIntVector(ArrayList arrayList) {
    int size = arrayList.size();
    int[] iArr = new int[size];
    for (int i = 0; i < arrayList.size(); i++) {
      iArr[i] = ((Integer) arrayList.get(i)).intValue();
    }
    BufferBuilder bufferBuilder = this.buffer;
    if (bufferBuilder.nested) {
      throw new AssertionError("FlatBuffers: object serialization must not be nested.");
    }
    if (bufferBuilder.nested) {
      throw new AssertionError("FlatBuffers: object serialization must not be nested.");
    }
    bufferBuilder.vectorNumElems = size;
    int i2 = 4 * size;
    bufferBuilder.prep(4, i2);
    bufferBuilder.prep(4, i2);
    bufferBuilder.nested = true;
    // offsets are stored relative to their own position, written back to front
    for (int length = iArr.length - 1; length >= 0; length--) {
      int i3 = iArr[length];
      bufferBuilder.prep(4, 0);
      // With offset() at 40 after prep and an element of 16, the stored value is 40 - 16 + 4 = 28,
      // the distance from the new slot to its target.
      bufferBuilder.putInt((bufferBuilder.offset() - i3) + 4);
    }
    if (!bufferBuilder.nested) {
      throw new AssertionError("FlatBuffers: endVector called without startVector");
    }
    bufferBuilder.nested = false;
    // The count is written last, so it sits in front of the elements, because the buffer is filled
    // from the back.
    bufferBuilder.putInt(bufferBuilder.vectorNumElems);
    return bufferBuilder.offset();
  }

  public final ObjectBuilder startTable(String str) {
    return new ObjectBuilder(this, this.buffer, str);
  }
}
