/*
 * Thin search tracer event that passes the given name to its base class.
 */
package app.cache.base;

public final class ExtraSearchEvent
    extends SearchTracerBase {
  public ExtraSearchEvent(String name) {
    super(name);
  }
}
