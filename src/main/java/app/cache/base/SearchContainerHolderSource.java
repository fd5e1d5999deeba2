/*
 * Forwards its name to SearchTracerBase; holder is a mutable static int shared by all instances.
 */
package app.cache.base;

public final class SearchContainerHolderSource extends SearchTracerBase {
    public static int holder;

    public SearchContainerHolderSource(String str) {
        super(str);
    }
}
