/*
 * Search tracer event adding nothing beyond the name given at construction.
 */
package app.cache.base;

public final class NamedSearchEvent
    extends SearchTracerBase {
  public NamedSearchEvent(String name) {
    super(name);
  }
}
