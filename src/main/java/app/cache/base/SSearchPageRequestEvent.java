/*
 * Tracer event fixed to the name s_search_page_request; its version is always zero.
 */
package app.cache.base;

public final class SSearchPageRequestEvent
    extends SearchTracerBase {
  public static final int version;

  static {
    version = 0;
  }

  public SSearchPageRequestEvent() {
    super("s_search_page_request");
  }
}
