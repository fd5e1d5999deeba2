/*
 * Rebuilds a CropImageView.SavedState from a Parcel when Android restores view state, and makes
 * typed arrays of it for the Parcelable machinery. Fields are read in one fixed order, and each
 * read must match the written value in position and type. A Parcel carries no field names, so a
 * single mismatch shifts every later value. Booleans travel as ints. The enums and the compress
 * format travel as Serializable, and the two Uris as Parcelables.
 */
package com.mi.ai.search.business.imageSearch.crop.cropview;

import cropoptions.CropRatio;
import cropoptions.CropShape;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Whatever the SavedState(Parcel) constructor reads sits in the parcel ahead of the fields
        // below.
        CropImageView.SavedState savedState = new CropImageView.SavedState(parcel);
        savedState.cropShape = (CropShape) parcel.readSerializable();
        savedState.imageWidth = parcel.readInt();
        savedState.imageHeight = parcel.readInt();
        savedState.rotation = parcel.readInt();
        savedState.cropRatio = (CropRatio) parcel.readSerializable();
        savedState.targetRatio = (CropRatio) parcel.readSerializable();
        // Any nonzero int reads as true.
        savedState.fixAspectRatio = parcel.readInt() != 0;
        savedState.showGuidelines = parcel.readInt() != 0;
        savedState.aspectX = parcel.readInt();
        savedState.aspectY = parcel.readInt();
        savedState.leftOffset = parcel.readFloat();
        savedState.topOffset = parcel.readFloat();
        savedState.rightOffset = parcel.readFloat();
        savedState.bottomOffset = parcel.readFloat();
        savedState.scale = parcel.readFloat();
        savedState.flipHorizontally = parcel.readInt() != 0;
        savedState.maxWidth = parcel.readInt();
        savedState.maxHeight = parcel.readInt();
        savedState.pivotX = parcel.readFloat();
        savedState.pivotY = parcel.readFloat();
        savedState.animate = parcel.readInt() != 0;
        savedState.outputWidth = parcel.readInt();
        savedState.outputHeight = parcel.readInt();
        // Uri's class loader is passed so the Parcelable can be instantiated; a null written here
        // reads back as null.
        savedState.sourceUri = (Uri) parcel.readParcelable(Uri.class.getClassLoader());
        savedState.outputUri = (Uri) parcel.readParcelable(Uri.class.getClassLoader());
        savedState.outputFormat = (Bitmap.CompressFormat) parcel.readSerializable();
        savedState.outputQuality = parcel.readInt();
        savedState.useCompressedOutput = parcel.readInt() != 0;
        savedState.exifRotation = parcel.readInt();
        savedState.decodedWidth = parcel.readInt();
        savedState.decodedHeight = parcel.readInt();
        savedState.sampleSize = parcel.readInt();
        savedState.saveAsync = parcel.readInt() != 0;
        savedState.cropX = parcel.readInt();
        savedState.cropY = parcel.readInt();
        savedState.cropWidth = parcel.readInt();
        savedState.cropHeight = parcel.readInt();
        return savedState;
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Every slot starts as null for the caller to fill.
        return new CropImageView.SavedState[size];
    }
}
