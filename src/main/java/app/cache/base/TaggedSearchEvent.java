/*
 * Search tracer event tagged only by the name the caller supplies.
 */
package app.cache.base;

public final class TaggedSearchEvent
    extends SearchTracerBase {
  public TaggedSearchEvent(String name) {
    super(name);
  }
}
