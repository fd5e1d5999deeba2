/*
 * Represents one row of the tracking status history table as an int status plus a millisecond
 * timestamp. toContentValues writes it under the "status" and "timestamp" columns. writeToParcel
 * and the Parcel constructor carry it across parcels and must keep the same field order.
 * getOptStatus turns the raw int into a BranchConfig.TrackingStatus, and equals and hashCode both
 * depend on the two fields.
 */
package io.branch.search.internal.sqlite.aggregates;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import io.branch.search.internal.BranchConfig;
import io.branch.search.internal.sqlite.LocalTable;
import io.branch.search.internal.sqlite.RowEntity;

/**
 * Stores a historical tracking status. See {@link TrackingStatusHistoryDao}.
 */
public class HistoricalTrackingStatus implements RowEntity, Parcelable {

    /**
     * Parcel creator.
     */
    public static final Creator<HistoricalTrackingStatus> CREATOR = new Creator<HistoricalTrackingStatus>() {
        @Override
        public HistoricalTrackingStatus createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads an int and then a long, matching
            // the order writeToParcel uses.
            return new HistoricalTrackingStatus(source);
        }

        @Override
        public HistoricalTrackingStatus[] newArray(int size) {
            return new HistoricalTrackingStatus[size];
        }
    };

    /**
     * Tracking status.
     */
    public int status;

    /**
     * Change timestamp.
     */
    public long timestamp;

    /**
     * Primary constructor.
     *
     * @param status    status
     * @param timestamp timestamp
     */
    public HistoricalTrackingStatus(int status, long timestamp) {
        this.status = status;
        this.timestamp = timestamp;
    }

    @Override
    public void toContentValues(ContentValues values) {
        values.put("status", status);
        values.put("timestamp", timestamp);
    }

    @Override
    public LocalTable getTable() {
        return LocalTable.tracking_status_history;
    }

    /**
     * Secondary constructor, stamped with the current time.
     *
     * @param opt tracking status
     */
    public HistoricalTrackingStatus(int opt) {
        this.status = opt;
        // Uses the wall clock in milliseconds, so two entries made within the same millisecond
        // with the same status compare equal.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Reads the fields from a parcel.
     *
     * @param src src
     */
    public HistoricalTrackingStatus(Parcel src) {
        // The read order must mirror writeToParcel; swapping these would read the status's four
        // bytes as part of the timestamp.
        this.status = src.readInt();
        this.timestamp = src.readLong();
    }

    /**
     * Retrieves this tracking status as a TrackingStatus enum value.
     *
     * @return opt status
     */
    public BranchConfig.TrackingStatus getOptStatus() {
        // Only the value 1 means opted in; 0, 2 or -1 all map to OPTED_OUT.
        return this.status == 1 ? BranchConfig.TrackingStatus.OPTED_IN : BranchConfig.TrackingStatus.OPTED_OUT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final HistoricalTrackingStatus that = (HistoricalTrackingStatus) obj;
        // Two entries are equal only when both timestamp and status match; the timestamp is
        // checked first.
        return (this.timestamp != that.timestamp) ? false : (this.status == that.status);
    }

    @Override
    public int hashCode() {
        // For example, status 1 with timestamp 5 gives 31 * 1 + 5 = 36, since Long.hashCode of a
        // small value is the value itself; large sums wrap in int arithmetic.
        return 31 * this.status + Long.hashCode(this.timestamp);
    }

    @Override
    public String toString() {
        return "HistoricalTrackingStatus{" +
                "status=" + status +
                ", timestamp=" + timestamp +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the contract the Parcel constructor reads back.
        dest.writeInt(this.status);
        dest.writeLong(this.timestamp);
    }
}
