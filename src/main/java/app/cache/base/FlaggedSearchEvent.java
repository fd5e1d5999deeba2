/*
 * Caller-named search tracer event; the static enabled flag starts false until set.
 */
package app.cache.base;

public final class FlaggedSearchEvent
    extends SearchTracerBase {
  public static boolean enabled;

  public FlaggedSearchEvent(String name) {
    super(name);
  }
}
