/*
 * The base for load results, pairing the LoadSource the data came from with an int size fixed at
 * construction.
 */
package app.imageloader;

public abstract class LoadInfo {
    public final int size;
    public final LoadSource source;

    public LoadInfo(LoadSource loadSource, int size) {
        this.source = loadSource;
        this.size = size;
    }
}
