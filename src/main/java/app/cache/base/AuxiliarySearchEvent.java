/*
 * Search tracer event that takes its event name from the caller.
 */
package app.cache.base;

public final class AuxiliarySearchEvent
    extends SearchTracerBase {
  public AuxiliarySearchEvent(String name) {
    super(name);
  }
}
