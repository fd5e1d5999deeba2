/*
 * Builds the result_page_content_show tracer event; static helpers copy the current autocomplete
 * and search hint preferences, plus session ids, into a given instance.
 */
package app.cache.base;

import app.search.config2.SearchPrefs;

public final class ResultContentShowEvent
    extends SearchTracerBase {
  /**
   * Always zero.
   */
  public static final int version;

  static {
    version = 0;
  }

  public ResultContentShowEvent() {
    super("result_page_content_show");
  }

  public static final void addKeyboardSwitch(ResultContentShowEvent withContent) {
    withContent.putParam("keyboard_autocomplete_switch",
        String.valueOf(SearchPrefs.getKeyboardAutocompleteSwitch()));
  }

  public static final void addSearchHintSwitch(ResultContentShowEvent withContent) {
    withContent.putParam("s_search_hint_switch", String.valueOf(SearchPrefs.getSearchHintSwitch()));
  }

  /**
   * The session id comes from the caller, while search_intent_id is read from
   * BSearchEvent.lastValue when this runs.
   */
  public static final void addSearchSession(ResultContentShowEvent withContent, String sessionId) {
    withContent.putParam("search_session_id", sessionId);
    withContent.putParam("search_intent_id", BSearchEvent.lastValue);
  }
}
