/*
 * Event tracer that forwards its name, plus a mutable class-wide lastValue starting empty.
 */
package app.cache.base;

public final class BSearchEvent extends SearchTracerBase {
    public static String lastValue = "";

    public BSearchEvent(String str) {
        super(str);
    }

}
