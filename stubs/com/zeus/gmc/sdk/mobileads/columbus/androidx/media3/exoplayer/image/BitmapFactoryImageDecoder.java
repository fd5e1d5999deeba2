// Stand-in for the media3 player that the Columbus ad SDK shades (not served by Maven Central): decodes image data into bitmaps.
package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapFactoryImageDecoder {
    public interface BitmapDecoder {
        Bitmap decode(byte[] data, int length);
    }

    public static final class Factory {
        private Factory() {
        }

        /** The default decoder: the platform's bitmap factory. */
        public static Bitmap a(int length, byte[] data) {
            return BitmapFactory.decodeByteArray(data, 0, length);
        }
    }
}
