/*
 * Tracer event named result_page_more_app that carries a class-wide static list.
 */
package app.cache.base;

import java.util.ArrayList;

public final class ResultMoreAppEvent
    extends SearchTracerBase {
  public static final ArrayList moreApps = new ArrayList();

  public ResultMoreAppEvent() {
    super("result_page_more_app");
  }
}
