/*
 * Event tracer whose only behaviour is passing its name to SearchTracerBase.
 */
package app.cache.base;

public final class BResultPageImpEvent extends SearchTracerBase {
    public BResultPageImpEvent(String str) {
        super(str);
    }

}
