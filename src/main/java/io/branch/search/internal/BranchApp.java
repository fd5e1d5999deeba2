/*
 * Holds a found app with its ranking data and its links, and adopts each link by setting the
 * link's parent to itself. Most getters return stored fields, but the session id and install state
 * come from the first link. The click, parse and removal payloads are built fresh on each call.
 * Like AppLink it is Parcelable: the links are written through their own writeToParcel and read
 * back through the creator a subclass passes in, after which the main constructor adopts them
 * again.
 */
package io.branch.search.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.os.UserHandle;

import app.launcher.InstallState;
import search.result.PseudoUnifiedEntity;
import search.suggest.UnifiedEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app that a search found, with the links into it that were found with it, where it was found
 * (api, request and rank) and the container and entity type it is shown under.
 */
public abstract class BranchApp implements Parcelable, ResultEntity {
    public final String apiName;
    public final String requestId;
    public final int requestIndex;
    public final String name;
    public final String packageName;
    public final String title;
    public final String imageUrl;
    public final String impressionUrl;
    public final float score;
    /**
     * The app's own copy of the caller's list, so adding to or removing from the original later
     * does not change this app's links.
     */
    public final List<AppLink> links;
    public final LinkType linkType;
    public final String source;
    public final String containerType;
    public final String type;
    public final UserHandle userHandle;

    /**
     * Defaults the user to the one this process runs as.
     */
    public BranchApp(String apiName, String requestId, int requestIndex, String name, String packageName,
                     String title, String imageUrl, String impressionUrl, float score, List<? extends AppLink> links,
                     LinkType linkType, String source, String containerType, String type) {
        this(apiName, requestId, requestIndex, name, packageName, title, imageUrl, impressionUrl, score, links,
                linkType, source, containerType, type, Process.myUserHandle());
    }

    public BranchApp(String apiName, String requestId, int requestIndex, String name, String packageName,
                     String title, String imageUrl, String impressionUrl, float score, List<? extends AppLink> links,
                     LinkType linkType, String source, String containerType, String type, UserHandle userHandle) {
        this.apiName = apiName;
        this.requestId = requestId;
        this.requestIndex = requestIndex;
        this.name = name;
        this.packageName = packageName;
        this.title = title;
        this.imageUrl = imageUrl;
        this.impressionUrl = impressionUrl;
        this.score = score;
        // Copies before adopting, so the loop below walks this app's own list rather than the
        // caller's.
        this.links = new ArrayList<>(links);
        this.linkType = linkType;
        this.source = source;
        this.containerType = containerType;
        this.type = type;
        this.userHandle = userHandle;
        // Each link points back to this app; a link handed to two apps keeps the one built last as
        // its parent.
        for (AppLink link : this.links) {
            link.parent = this;
        }
    }

    protected BranchApp(Parcel in, Parcelable.Creator<? extends AppLink> linkCreator) {
        // Java evaluates these arguments left to right, so the reads run in the order
        // writeToParcel writes, and reordering either side shifts every later field. The links are
        // read with linkCreator and then adopted by the main constructor.
        this(in.readString(), in.readString(), in.readInt(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readFloat(), in.createTypedArrayList(linkCreator),
                LinkType.valueOf(in.readString()), in.readString(), in.readString(), in.readString(),
                in.readParcelable(UserHandle.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apiName);
        dest.writeString(requestId);
        dest.writeInt(requestIndex);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(impressionUrl);
        dest.writeFloat(score);
        // The links are written between score and link type, each through its own writeToParcel,
        // so the creator used for reading must match the subclass that wrote them.
        dest.writeTypedList(links);
        // The type travels by name, so renaming a LinkType constant breaks apps parcelled under
        // the old name.
        dest.writeString(linkType.name());
        dest.writeString(source);
        dest.writeString(containerType);
        dest.writeString(type);
        dest.writeParcelable(userHandle, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Checks the fields a result needs before it is shown.
     */
    public void validate() {
        // Null and empty both fail, and the message carries this object's string form.
        if (packageName == null || packageName.isEmpty()) {
            throw new IllegalStateException("An app needs a package name: " + this);
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public UserHandle getUserHandle() {
        return userHandle;
    }

    public UserHandle getUser() {
        return userHandle;
    }

    public List<AppLink> getLinks() {
        return links;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getContainerType() {
        return containerType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getApiName() {
        return apiName;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSessionId() {
        // Taken from the first link only; an app with no links reports none.
        return links.isEmpty() ? null : links.get(0).getSessionId();
    }

    public LinkType getResultType() {
        return linkType;
    }

    /**
     * Ads are the apps found as local search or zero state ads.
     */
    public boolean isAd() {
        return linkType == LinkType.LOCAL_SEARCH_AD || linkType == LinkType.LOCAL_ZERO_STATE_AD;
    }

    /**
     * The install state its first link reports, or null when it reports none.
     */
    public InstallState getInstallState() {
        return links.isEmpty() ? null : links.get(0).getInstallState();
    }

    /**
     * What a click on this app reports: its ids and where it was found.
     */
    public JSONObject getClickJson() {
        JSONObject click = new JSONObject();
        try {
            click.putOpt("request_id", requestId);
            // result_id is always written, and the string fields are left out when null: an app
            // from request "r1" at rank 2 with package "p" and no api name gives request_id "r1",
            // result_id 2 and package_name "p".
            click.put("result_id", requestIndex);
            click.putOpt("package_name", packageName);
            click.putOpt("api_name", apiName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return click;
    }

    @Override
    public JSONObject getParseJson() {
        // Unlike AppLink's parse payload, this has no entity id but adds the source; link_type is
        // always present.
        JSONObject result = new JSONObject();
        try {
            result.putOpt("package_name", packageName);
            result.put("result_id", requestIndex);
            result.putOpt("entity_type", type);
            result.putOpt("container_type", containerType);
            result.putOpt("source", source);
            result.put("link_type", linkType.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    @Override
    public JSONObject getRemovalJson(String reason) {
        try {
            // The same object as the parse payload, with one reason key added.
            return getParseJson().put("reason", reason);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public UnifiedEntity prepareUnifiedEntity() {
        // Same shape as AppLink's, with null in the entity id position and the package name after
        // it.
        return new PseudoUnifiedEntity(requestId, requestIndex, null, packageName, null, null);
    }
}
