// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): the subtitle cues shown at one time.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.text;

import java.util.List;

public final class CueGroup {
    public final List<Cue> cues;
    public final long presentationTimeUs;

    public CueGroup(List<Cue> cues, long presentationTimeUs) {
        this.cues = cues;
        this.presentationTimeUs = presentationTimeUs;
    }
}
