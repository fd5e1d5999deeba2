// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): the MP3 extractor.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.extractor.mp3;

public final class Mp3Extractor {
    private Mp3Extractor() {
    }

    /** Keeps only the ID3 frames the extractor needs for gapless playback: COMM and MLLT. */
    public static boolean b(int majorVersion, int id0, int id1, int id2, int id3) {
        return (id0 == 'C' && id1 == 'O' && id2 == 'M' && (id3 == 'M' || majorVersion == 2))
                || (id0 == 'M' && id1 == 'L' && id2 == 'L' && (id3 == 'T' || majorVersion == 2));
    }
}
