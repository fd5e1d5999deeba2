package app.fonts;

import android.net.Uri;

/** One font file of a family: where it is, its weight, slant and index in a collection. */
public class FontFileInfo {
    public final Uri uri;
    public final int weight;
    public final boolean italic;
    public final int ttcIndex;

    public FontFileInfo(Uri uri, int weight, boolean italic, int ttcIndex) {
        this.uri = uri;
        this.weight = weight;
        this.italic = italic;
        this.ttcIndex = ttcIndex;
    }
}
