/*
 * Search tracer event whose name is chosen by the caller at each construction.
 */
package app.cache.base;

public final class DynamicSearchEvent
    extends SearchTracerBase {
  public DynamicSearchEvent(String name) {
    super(name);
  }
}
