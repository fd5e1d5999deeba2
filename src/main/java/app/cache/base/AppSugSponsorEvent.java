/*
 * Search tracer event named app_sug_sponsor, with a class-wide set.
 */
package app.cache.base;

import java.util.LinkedHashSet;

public final class AppSugSponsorEvent
    extends SearchTracerBase {
  /**
   * Shared by all instances; it keeps insertion order and ignores duplicate adds.
   */
  public static final LinkedHashSet sponsorIds = new LinkedHashSet();

  public AppSugSponsorEvent() {
    super("app_sug_sponsor");
  }
}
