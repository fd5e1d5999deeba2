// Stand-in for the media3 default audio sink the Columbus SDK shades (ad SDK, not served by any registry):
// releases a track off the player thread and tells the listener on its handler.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.audio;

import android.media.AudioTrack;
import android.os.Handler;

public final class DefaultAudioSink {
    public static void b(AudioTrack track, AudioSink.Listener listener, Handler handler, AudioSink.AudioTrackConfig config) {
        try {
            track.flush();
            track.release();
        } finally {
            if (listener != null && handler != null) {
                handler.post(() -> listener.onAudioTrackReleased(config));
            }
        }
    }
}
