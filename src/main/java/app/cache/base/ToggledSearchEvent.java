/*
 * Caller-named search tracer event; its static enabled switch defaults to false.
 */
package app.cache.base;

public final class ToggledSearchEvent
    extends SearchTracerBase {
  public static boolean enabled;

  public ToggledSearchEvent(String name) {
    super(name);
  }
}
