/*
 * Per-image details: tag bundle, rotation in degrees, timestamp and a settable crop rectangle.
 */
package app.dispatch2;

import cameracore.SampleData;

import exif.CropRegion;

public interface ImageInfo {
    SampleData getTagBundle();

    int getRotationDegrees();

    void setCropRect(CropRegion rect);

    long getTimestamp();
}
