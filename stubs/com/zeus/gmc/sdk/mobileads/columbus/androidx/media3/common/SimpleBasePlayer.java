// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): a player built from state snapshots; the statics tell a
// listener of one change each.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common;

public abstract class SimpleBasePlayer implements Player {
    public static final class State {
        public final Timeline timeline;

        public State(Timeline timeline) {
            this.timeline = timeline;
        }
    }

    public static void T(State state, int reason, Player.Listener listener) {
        listener.onTimelineChanged(state.timeline, reason);
    }

    public static void B(MediaItem mediaItem, int reason, Player.Listener listener) {
        listener.onMediaItemTransition(mediaItem, reason);
    }

    public static void h0(SimpleBasePlayer player, Player.Listener listener, FlagSet events) {
        listener.onEvents(player, events);
    }
}
