/*
 * Caller-named search tracer event with a static timestamp that starts at zero.
 */
package app.cache.base;

public final class TimedSearchEvent
    extends SearchTracerBase {
  public static long lastTimestamp;

  public TimedSearchEvent(String name) {
    super(name);
  }
}
