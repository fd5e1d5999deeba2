/*
 * Search tracer event named by the caller; version is set to zero once.
 */
package app.cache.base;

public final class DefaultSearchEvent
    extends SearchTracerBase {
  public static final int version;

  static {
    version = 0;
  }

  public DefaultSearchEvent(String name) {
    super(name);
  }
}
