/*
 * Search tracer event whose name is supplied at runtime by the caller.
 */
package app.cache.base;

public final class RuntimeSearchEvent
    extends SearchTracerBase {
  public RuntimeSearchEvent(String name) {
    super(name);
  }
}
