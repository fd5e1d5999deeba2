// Stand-in for the media3 audio sink the Columbus SDK shades (ad SDK, not served by any registry): its
// listener and track configuration.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.audio;

public interface AudioSink {
    interface Listener {
        void onAudioTrackReleased(AudioTrackConfig config);
    }

    final class AudioTrackConfig {
        public final int sampleRate;

        public AudioTrackConfig(int sampleRate) {
            this.sampleRate = sampleRate;
        }
    }
}
