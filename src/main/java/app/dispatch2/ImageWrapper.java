/*
 * Adapts an android.media.Image to ImageProxy. The planes and the image info are built once in the
 * constructor, while format, width and height are read from the image on each call.
 */
package app.dispatch2;

import android.graphics.Matrix;
import android.media.Image;

import cameracore.SampleData;

import app.display.ModeHolder;

public final class ImageWrapper implements ImageProxy {

    public final Image image;
    public final ModeHolder[] planes;
    public final ActionClickListener2 imageInfo;

    public ImageWrapper(Image image) {
        this.image = image;
        Image.Plane[] imagePlanes = image.getPlanes();
        // A null plane array from the image yields an empty array, so getPlanes never returns
        // null.
        if (imagePlanes != null) {
            this.planes = new ModeHolder[imagePlanes.length];
            for (int i = 0; i < imagePlanes.length; i++) {
                this.planes[i] = new ModeHolder(imagePlanes[i], 2);
            }
        } else {
            this.planes = new ModeHolder[0];
        }
        SampleData emptyTags = SampleData.EMPTY;
        long timestamp = image.getTimestamp();
        Matrix identityMatrix = new Matrix();
        // The info starts with the empty tag bundle, the image's own timestamp and an identity
        // matrix.
        this.imageInfo = new ActionClickListener2(emptyTags, timestamp, 0, identityMatrix, 0);
    }

    @Override
    public final Image getImage() {
        return this.image;
    }

    @Override
    public final int getFormat() {
        return this.image.getFormat();
    }

    @Override
    public final void close() {
        // Closing closes the wrapped Image, which is also where the plane wrappers made in the
        // constructor came from.
        this.image.close();
    }

    @Override
    public final ModeHolder[] getPlanes() {
        return this.planes;
    }

    @Override
    public final int getHeight() {
        return this.image.getHeight();
    }

    @Override
    public final int getWidth() {
        return this.image.getWidth();
    }

    @Override
    public final ImageInfo getImageInfo() {
        return this.imageInfo;
    }
}
