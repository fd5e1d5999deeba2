/*
 * The places loaded data can come from; each constant passes a color value that the empty
 * constructor discards.
 */
package app.imageloader;

public enum LoadSource {
    MEMORY(-16711936),
    DISK(-16776961),
    NETWORK(-65536);

    LoadSource(int color) {
    }
}
