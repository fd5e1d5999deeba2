/*
 * Closeable view of a camera image, giving its format, size, wrapped planes and image info.
 */
package app.dispatch2;

import android.media.Image;

import app.display.ModeHolder;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    int getFormat();

    ModeHolder[] getPlanes();

    int getHeight();

    int getWidth();

    ImageInfo getImageInfo();
}
