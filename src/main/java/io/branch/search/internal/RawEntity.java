package io.branch.search.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;

import java.util.List;

/**
 * An app that the local search found on the device, with its shortcuts as links, and the request
 * it answers.
 */
public class RawEntity extends BranchApp {

    public static final Parcelable.Creator<RawEntity> CREATOR = new Parcelable.Creator<RawEntity>() {
        @Override
        public RawEntity createFromParcel(Parcel in) {
            return new RawEntity(in);
        }

        @Override
        public RawEntity[] newArray(int size) {
            return new RawEntity[size];
        }
    };

    /**
     * The request it answers; not kept across processes.
     */
    public final DiscoveryRequestBase request;

    public RawEntity(DiscoveryRequestBase request, String requestId, int rank, String packageName, UserHandle user,
                     String name, String imageUrl, String impressionUrl, String title, String whyShowing,
                     List<? extends AppLink> links, LinkType linkType, String source, String containerType,
                     String type) {
        super(source, requestId, rank, name, packageName, title, imageUrl, impressionUrl, 0f, links, linkType,
                source, containerType, type, user);
        this.request = request;
    }

    protected RawEntity(Parcel in) {
        super(in, ShortcutLink.CREATOR);
        this.request = null;
    }
}
