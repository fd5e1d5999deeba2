/*
 * Wraps an int array; ObserverDispatcher queues these as batches of ids.
 */
package news.flatbuffers;

public final class IntArrayHolder {
  public final int[] values;

  public IntArrayHolder(int[] iArr) {
    this.values = iArr;
  }
}
