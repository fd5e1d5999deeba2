package app.upload;

import android.graphics.ImageDecoder;

/** Decodes at half size and asks the decoder to favour low memory use. */
public final class SampleSizeHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        // A sample size of 2 halves both width and height, so the bitmap has about a quarter of
        // the pixels.
        imageDecoder.setTargetSampleSize(2);
        imageDecoder.setMemorySizePolicy(0);
    }
}
