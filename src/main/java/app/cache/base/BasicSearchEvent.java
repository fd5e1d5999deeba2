/*
 * Search tracer event built from a caller-supplied name, adding no behavior.
 */
package app.cache.base;

public final class BasicSearchEvent
    extends SearchTracerBase {
  public BasicSearchEvent(String name) {
    super(name);
  }
}
