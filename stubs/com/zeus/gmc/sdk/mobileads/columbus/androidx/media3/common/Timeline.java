// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): the player's Timeline.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common;

public final class Timeline {
}
