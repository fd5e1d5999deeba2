/*
 * A picture view that draws its bitmap through a draw matrix and keeps its source uri across
 * recreation. onImageLoaded records the uri and shows the bitmap. onSaveInstanceState packs the
 * uri and the view's current size into SavedState, and onRestoreInstanceState brings back only the
 * uri. SavedState writes a fixed sequence of crop fields to a Parcel, and the reader must take
 * them in the same order and types.
 */
package com.mi.ai.search.business.imageSearch.crop.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cropoptions.CropRatio;
import cropoptions.CropShape;

/**
 * The image search result page's picture: loads run on its own executor (tasks posted back through
 * mainHandler), the page listens through listener, and its state survives recreation as SavedState.
 */
public class CropImageView extends AppCompatImageView {
    /**
     * One worker thread, so submitted tasks run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts run on the main thread, where view calls must happen.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Runnable pendingRunnable;
    public Object listener;
    public Uri sourceUri;
    public Matrix baseMatrix = new Matrix();
    /**
     * Starts as the same object as baseMatrix, so changes to either show through both until
     * drawMatrix is reassigned.
     */
    public Matrix drawMatrix = baseMatrix;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows drawable with the view's current draw matrix. */
    public static void setImageDrawableInternal(CropImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
        // Set after the drawable so the new drawable is drawn with the current drawMatrix.
        view.setImageMatrix(view.drawMatrix);
    }

    /** Shows bitmap, loaded from uri. */
    public void onImageLoaded(Uri uri, Bitmap bitmap) {
        sourceUri = uri;
        setImageBitmap(bitmap);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the base view's state so the superclass restores its own part.
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.sourceUri = sourceUri;
        // The laid-out size, which is 0 when saved before the first layout.
        state.imageWidth = getWidth();
        state.imageHeight = getHeight();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState; any other Parcelable throws
        // ClassCastException.
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        // Only the uri comes back; the saved size and crop fields are not applied, and no bitmap
        // is reloaded here.
        sourceUri = saved.sourceUri;
    }

    /** The crop settings and the picture's source, in the order SavedStateCreator reads them. */
    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();
        public CropShape cropShape = CropShape.RECTANGLE;
        public int imageWidth, imageHeight, rotation;
        public CropRatio cropRatio = CropRatio.FREE, targetRatio = CropRatio.FREE;
        public boolean fixAspectRatio, showGuidelines;
        /**
         * Default aspect ratio 1:1.
         */
        public int aspectX = 1, aspectY = 1;
        public float leftOffset, topOffset, rightOffset, bottomOffset, scale = 1f;
        public boolean flipHorizontally;
        public int maxWidth, maxHeight;
        public float pivotX, pivotY;
        public boolean animate;
        public int outputWidth, outputHeight;
        public Uri sourceUri, outputUri;
        public Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
        public int outputQuality = 90;
        public boolean useCompressedOutput;
        public int exifRotation, decodedWidth, decodedHeight, sampleSize = 1;
        public boolean saveAsync;
        public int cropX, cropY, cropWidth, cropHeight;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads only the base state from the parcel; every field below keeps its default.
         */
        public SavedState(Parcel parcel) {
            super(parcel);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The base state goes first, ahead of the fields.
            super.writeToParcel(out, flags);
            // Enums go in as Serializable and must be read back with readSerializable and a cast.
            out.writeSerializable(cropShape);
            out.writeInt(imageWidth);
            out.writeInt(imageHeight);
            out.writeInt(rotation);
            out.writeSerializable(cropRatio);
            out.writeSerializable(targetRatio);
            // Booleans go in as 1 or 0, so the reader converts them back with != 0.
            out.writeInt(fixAspectRatio ? 1 : 0);
            out.writeInt(showGuidelines ? 1 : 0);
            out.writeInt(aspectX);
            out.writeInt(aspectY);
            out.writeFloat(leftOffset);
            out.writeFloat(topOffset);
            out.writeFloat(rightOffset);
            out.writeFloat(bottomOffset);
            out.writeFloat(scale);
            out.writeInt(flipHorizontally ? 1 : 0);
            out.writeInt(maxWidth);
            out.writeInt(maxHeight);
            out.writeFloat(pivotX);
            out.writeFloat(pivotY);
            out.writeInt(animate ? 1 : 0);
            out.writeInt(outputWidth);
            out.writeInt(outputHeight);
            // A null uri is written as a null marker and reads back as null.
            out.writeParcelable(sourceUri, flags);
            out.writeParcelable(outputUri, flags);
            out.writeSerializable(outputFormat);
            out.writeInt(outputQuality);
            out.writeInt(useCompressedOutput ? 1 : 0);
            out.writeInt(exifRotation);
            out.writeInt(decodedWidth);
            out.writeInt(decodedHeight);
            out.writeInt(sampleSize);
            out.writeInt(saveAsync ? 1 : 0);
            out.writeInt(cropX);
            out.writeInt(cropY);
            out.writeInt(cropWidth);
            out.writeInt(cropHeight);
        }
    }
}
