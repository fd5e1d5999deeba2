/*
 * Tracer event named result_page_installed_app, with one static list shared by all instances.
 */
package app.cache.base;

import java.util.ArrayList;

public final class ResultInstalledAppEvent
    extends SearchTracerBase {
  public static final ArrayList installedApps = new ArrayList();

  public ResultInstalledAppEvent() {
    super("result_page_installed_app");
  }
}
