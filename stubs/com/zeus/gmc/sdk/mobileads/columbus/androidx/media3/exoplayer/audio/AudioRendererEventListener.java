// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): the audio
// renderer's events and the dispatcher that tells a listener of them.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.audio;

import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.Format;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.DecoderReuseEvaluation;

public interface AudioRendererEventListener {
    default void onAudioInputFormatChanged(Format format, DecoderReuseEvaluation evaluation) {
    }

    default void onAudioDecoderReleased(String decoderName) {
    }

    final class EventDispatcher {
        public final AudioRendererEventListener listener;

        public EventDispatcher(AudioRendererEventListener listener) {
            this.listener = listener;
        }

        /** Tells the listener that the named decoder was released. */
        public static void a(EventDispatcher dispatcher, String decoderName) {
            dispatcher.listener.onAudioDecoderReleased(decoderName);
        }

        /** Tells the listener of the renderer's new input format. */
        public static void b(EventDispatcher dispatcher, Format format, DecoderReuseEvaluation evaluation) {
            dispatcher.listener.onAudioInputFormatChanged(format, evaluation);
        }
    }
}
