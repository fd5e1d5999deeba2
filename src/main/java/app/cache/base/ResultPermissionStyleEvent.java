/*
 * Tracer event named result_page_permission_style, plus a static list shared across its instances.
 */
package app.cache.base;

import java.util.ArrayList;

public final class ResultPermissionStyleEvent
    extends SearchTracerBase {
  public static final ArrayList permissionStyles = new ArrayList();

  public ResultPermissionStyleEvent() {
    super("result_page_permission_style");
  }
}
