// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): decodes ID3 tags; a predicate picks the frames to keep.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.extractor.metadata.id3;

public final class Id3Decoder {
    public interface FramePredicate {
        boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3);
    }

    private Id3Decoder() {
    }

    /** The predicate that keeps no frame. */
    public static boolean a(int majorVersion, int id0, int id1, int id2, int id3) {
        return false;
    }
}
