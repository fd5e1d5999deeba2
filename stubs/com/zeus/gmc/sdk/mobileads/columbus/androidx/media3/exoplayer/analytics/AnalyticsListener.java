// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): the analytics listener and the time of an event.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics;

import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.AudioAttributes;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.DeviceInfo;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.FlagSet;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.Metadata;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.PlaybackParameters;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.Player;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.TrackSelectionParameters;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.Tracks;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.VideoSize;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.text.Cue;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.text.CueGroup;

import java.util.List;

public interface AnalyticsListener {
    /**
     * This EventTime keeps only realtimeMs, unlike media3's, which also carries the timeline,
     * window index, media period and playback positions.
     */
    final class EventTime {
        public final long realtimeMs;

        public EventTime(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }

    default void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {}
    default void onTrackSelectionParametersChanged(EventTime eventTime, TrackSelectionParameters parameters) {}
    default void onAvailableCommandsChanged(EventTime eventTime, Player.Commands commands) {}
    default void onMetadata(EventTime eventTime, Metadata metadata) {}
    default void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters parameters) {}
    default void onDeviceInfoChanged(EventTime eventTime, DeviceInfo deviceInfo) {}
    default void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {}
    default void onTracksChanged(EventTime eventTime, Tracks tracks) {}
    default void onCues(EventTime eventTime, CueGroup cueGroup) {}
    default void onCues(EventTime eventTime, List<Cue> cues) {}
    /**
     * Gets a bare FlagSet here; media3 passes AnalyticsListener.Events, which adds each event's
     * EventTime.
     */
    default void onEvents(Player player, FlagSet events) {}
}
