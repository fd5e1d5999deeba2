// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): whether a
// decoder could be kept for a new format.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer;

public final class DecoderReuseEvaluation {
    public final String decoderName;
    public final boolean reused;

    public DecoderReuseEvaluation(String decoderName, boolean reused) {
        this.decoderName = decoderName;
        this.reused = reused;
    }
}
