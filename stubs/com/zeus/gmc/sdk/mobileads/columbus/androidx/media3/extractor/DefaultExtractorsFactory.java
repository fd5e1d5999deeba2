// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): creates the extractors of the supported containers; the
// FLAC and MIDI extension extractors are loaded by reflection when present.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.extractor;

import java.lang.reflect.Constructor;

public final class DefaultExtractorsFactory {
    public static final class ExtensionLoader {
        public interface ConstructorSupplier {
            Constructor getConstructor();
        }

        private ExtensionLoader() {
        }
    }

    private DefaultExtractorsFactory() {
    }

    /** The FLAC extension extractor's constructor, or null. */
    public static Constructor b() {
        return constructorOf("androidx.media3.decoder.flac.FlacExtractor");
    }

    /** The MIDI extension extractor's constructor, or null. */
    public static Constructor c() {
        return constructorOf("androidx.media3.decoder.midi.MidiExtractor");
    }

    private static Constructor constructorOf(String className) {
        try {
            return Class.forName(className).getConstructor(int.class);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
