// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): one subtitle cue.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.text;

public final class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
