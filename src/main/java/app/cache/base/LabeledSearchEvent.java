/*
 * Search tracer event labelled by whatever name the caller passes in.
 */
package app.cache.base;

public final class LabeledSearchEvent
    extends SearchTracerBase {
  public LabeledSearchEvent(String name) {
    super(name);
  }
}
