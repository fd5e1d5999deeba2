// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): the player, its available commands and its listener.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common;

public interface Player {
    final class Commands {
    }

    interface Listener {
        default void onEvents(Player player, FlagSet events) {
        }

        default void onRenderedFirstFrame() {
        }

        default void onMediaItemTransition(Object mediaItem, int reason) {
        }

        default void onTimelineChanged(Object timeline, int reason) {
        }
    }
}
