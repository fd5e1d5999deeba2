/*
 * Search tracer event that only forwards its caller-given name to the base.
 */
package app.cache.base;

public final class CustomSearchEvent
    extends SearchTracerBase {
  public CustomSearchEvent(String name) {
    super(name);
  }
}
