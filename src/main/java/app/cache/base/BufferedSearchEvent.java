/*
 * Caller-named search tracer event carrying one static list shared across all instances.
 */
package app.cache.base;

import java.util.ArrayList;

public final class BufferedSearchEvent
    extends SearchTracerBase {
  public static final ArrayList pendingEvents = new ArrayList();

  public BufferedSearchEvent(String name) {
    super(name);
  }
}
