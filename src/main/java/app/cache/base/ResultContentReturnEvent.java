/*
 * Builds the result_page_content_return tracer event; static helpers fill a given instance with
 * preference switches and session ids.
 */
package app.cache.base;

import java.util.ArrayList;

import app.search.config2.SearchPrefs;

public final class ResultContentReturnEvent
    extends SearchTracerBase {
  public static final ArrayList resultEntries = new ArrayList();

  public ResultContentReturnEvent() {
    super("result_page_content_return");
  }

  /**
   * Records the keyboard autocomplete preference as read at call time, turned into text.
   */
  public static final void addKeyboardSwitch(ResultContentReturnEvent toResultContent) {
    toResultContent.putParam(
        "keyboard_autocomplete_switch", String.valueOf(SearchPrefs.getKeyboardAutocompleteSwitch()));
  }

  public static final void addSearchHintSwitch(ResultContentReturnEvent toResultContent) {
    toResultContent.putParam(
        "s_search_hint_switch", String.valueOf(SearchPrefs.getSearchHintSwitch()));
  }

  /**
   * Adds the caller's session id, then the intent id read from BSearchEvent.lastValue at the
   * moment of the call.
   */
  public static final void addSearchSession(ResultContentReturnEvent toResultContent, String sessionId) {
    toResultContent.putParam("search_session_id", sessionId);
    toResultContent.putParam("search_intent_id", BSearchEvent.lastValue);
  }
}
