// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): the player's listeners and the events sent to them.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util;

import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.FlagSet;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerSet<T> {
    public interface Event<T> {
        void invoke(T listener);
    }

    public interface IterationFinishedEvent<T> {
        void invoke(T listener, FlagSet eventFlags);
    }

    /** Sends the event to each listener of the snapshot. */
    @SuppressWarnings("unchecked")
    public static void b(CopyOnWriteArraySet<?> listeners, int eventFlag, Event event) {
        for (Object listener : listeners) {
            event.invoke(listener);
        }
    }
}
