/*
 * Caller-named search tracer event with a static list visible to all instances.
 */
package app.cache.base;

import java.util.ArrayList;

public final class QueuedSearchEvent
    extends SearchTracerBase {
  public static final ArrayList pendingEvents = new ArrayList();

  public QueuedSearchEvent(String name) {
    super(name);
  }
}
