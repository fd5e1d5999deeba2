/*
 * Parcelable BranchApp whose CREATOR rebuilds instances from a Parcel. It hands
 * ExecuteContinuation.CREATOR to the superclass constructor to read the nested entries.
 */
package io.branch.search.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable type whose entries are read with {@link ExecuteContinuation#CREATOR}.
 */
public class ParcelableRequest extends BranchApp {

    public static final Parcelable.Creator<ParcelableRequest> CREATOR =
            new Parcelable.Creator<ParcelableRequest>() {
                @Override
                public ParcelableRequest createFromParcel(Parcel in) {
                    return new ParcelableRequest(in);
                }

                @Override
                public ParcelableRequest[] newArray(int size) {
                    // Returns an array of nulls of the requested size, as Parcelable.Creator
                    // requires.
                    return new ParcelableRequest[size];
                }
            };

    public ParcelableRequest(Parcel in) {
        super(in, ExecuteContinuation.CREATOR);
    }
}
