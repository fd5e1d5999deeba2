/*
 * Search tracer event that hands the supplied name to the base constructor.
 */
package app.cache.base;

public final class GenericSearchEvent
    extends SearchTracerBase {
  public GenericSearchEvent(String name) {
    super(name);
  }
}
