/*
 * Plain search tracer event whose constructor forwards the caller's name unchanged.
 */
package app.cache.base;

public final class PlainSearchEvent
    extends SearchTracerBase {
  public PlainSearchEvent(String name) {
    super(name);
  }
}
