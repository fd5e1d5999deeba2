/*
 * Search tracer event that simply forwards the name it is given.
 */
package app.cache.base;

public final class SimpleSearchEvent
    extends SearchTracerBase {
  public SimpleSearchEvent(String name) {
    super(name);
  }
}
