/*
 * Event tracer forwarding its name, with a mutable class-wide timestamp.
 */
package app.cache.base;

public final class SearchSourceWharf extends SearchTracerBase {
    public static long timestamp;

    public SearchSourceWharf(String str) {
        super(str);
    }

}
