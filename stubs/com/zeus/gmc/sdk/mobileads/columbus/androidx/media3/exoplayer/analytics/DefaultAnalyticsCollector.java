// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): hands each player event to an analytics listener.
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

public final class DefaultAnalyticsCollector {
    public static void x(AnalyticsListener.EventTime t, VideoSize v, AnalyticsListener l) { l.onVideoSizeChanged(t, v); }
    public static void o0(AnalyticsListener.EventTime t, TrackSelectionParameters p, AnalyticsListener l) { l.onTrackSelectionParametersChanged(t, p); }
    public static void i(AnalyticsListener.EventTime t, Player.Commands c, AnalyticsListener l) { l.onAvailableCommandsChanged(t, c); }
    public static void Z(AnalyticsListener.EventTime t, Metadata m, AnalyticsListener l) { l.onMetadata(t, m); }
    public static void f0(AnalyticsListener.EventTime t, PlaybackParameters p, AnalyticsListener l) { l.onPlaybackParametersChanged(t, p); }
    public static void g(AnalyticsListener.EventTime t, DeviceInfo d, AnalyticsListener l) { l.onDeviceInfoChanged(t, d); }
    public static void a(AnalyticsListener.EventTime t, AudioAttributes a, AnalyticsListener l) { l.onAudioAttributesChanged(t, a); }
    public static void F(AnalyticsListener.EventTime t, Tracks tracks, AnalyticsListener l) { l.onTracksChanged(t, tracks); }
    public static void D(AnalyticsListener.EventTime t, CueGroup g, AnalyticsListener l) { l.onCues(t, g); }
    public static void W(AnalyticsListener.EventTime t, List<Cue> cues, AnalyticsListener l) { l.onCues(t, cues); }

    /** The events of one player iteration, handed over together. */
    public static void n(DefaultAnalyticsCollector collector, Player player, AnalyticsListener l, FlagSet flags) { l.onEvents(player, flags); }

    /** The listener set's first iteration, which reports nothing. */
    public static void j0(AnalyticsListener l, FlagSet flags) {
    }

    /** Releases the collector; it keeps no listeners of its own, so nothing is left to free. */
    public static void R(DefaultAnalyticsCollector collector) {
    }
}
