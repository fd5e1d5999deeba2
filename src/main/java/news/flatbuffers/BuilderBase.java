/*
 * Shared base for builders that write into one BufferBuilder and refuse all further changes once
 * marked finished.
 */
package news.flatbuffers;

import app.sort.BufferBuilder;

public abstract class BuilderBase {
  public final BufferBuilder builder;
  public boolean finished;

  public BuilderBase(BufferBuilder builder) {
    this.builder = builder;
  }

  public final void checkNotFinished() {
    if (this.finished) {
      throw new IllegalStateException("Already finished");
    }
  }
}
