/*
 * Search tracer event whose name the caller passes straight to the base constructor.
 */
package app.cache.base;

public final class AdHocSearchEvent
    extends SearchTracerBase {
  public AdHocSearchEvent(String name) {
    super(name);
  }
}
