/*
 * A concrete LoadInfo with no additions, so a source and size can be instantiated directly.
 */
package app.imageloader;

public final class SourceInfo extends LoadInfo {
    public SourceInfo(LoadSource loadSource, int size) {
        super(loadSource, size);
    }
}
