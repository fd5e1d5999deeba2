/*
 * Keeps a result link's raw JSON beside the fields its request gave it, and reads the entity's own
 * values from that JSON on every call. Each string getter goes through one helper that turns a
 * missing or empty value into null. The click, parse and removal payloads are built fresh from
 * those getters and the fixed fields each time they are asked for. The link is Parcelable, and
 * writeToParcel and the Parcel constructor must keep the same field order. The parent app is not
 * parcelled, and BranchApp sets it again when it is built with the link.
 */
package io.branch.search.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;

import app.launcher.InstallState;
import io.branch.search.internal.analytics.VirtualRequest;
import search.result.PseudoUnifiedEntity;
import search.suggest.UnifiedEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One way into an app that a result offers (a shortcut, a deep link, an app store page): its raw
 * fields (entity id, name, description, image, ad state, linking rules, click tracking link,
 * container and entity type) as the store or the server gave them, and where it was found.
 */
public abstract class AppLink implements Parcelable, ResultEntity {
    /**
     * The raw entity fields; getters read this object at call time and cache nothing, so a change
     * to it shows in every later getter and payload.
     */
    public final JSONObject json;
    public final String apiName;
    public final String requestId;
    /**
     * The link's rank within its request; the same number serves as result_id in the payloads and
     * as getResultId.
     */
    public final int requestIndex;
    public final String appName;
    public final String appStoreId;
    public final LinkType linkType;
    public final UserHandle userHandle;
    public final String impressionUrl;

    /**
     * The app this link belongs to; set when the app is built with its links.
     */
    public BranchApp parent;

    /**
     * Stores the values as given, with no checks; parent stays null until a BranchApp takes this
     * link.
     */
    public AppLink(JSONObject json, String apiName, String requestId, int requestIndex, String appName,
                   String appStoreId, LinkType linkType, UserHandle userHandle, String impressionUrl) {
        this.json = json;
        this.apiName = apiName;
        this.requestId = requestId;
        this.requestIndex = requestIndex;
        this.appName = appName;
        this.appStoreId = appStoreId;
        this.linkType = linkType;
        this.userHandle = userHandle;
        this.impressionUrl = impressionUrl;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misreads every later field.
     */
    protected AppLink(Parcel in) {
        try {
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            // A string that no longer parses as JSON cannot rebuild the link, so reading it fails
            // with an unchecked exception.
            throw new IllegalStateException(e);
        }
        apiName = in.readString();
        requestId = in.readString();
        requestIndex = in.readInt();
        appName = in.readString();
        appStoreId = in.readString();
        // The type travels by name, so renaming a LinkType constant makes valueOf throw for links
        // parcelled under the old name.
        linkType = LinkType.valueOf(in.readString());
        userHandle = in.readParcelable(UserHandle.class.getClassLoader());
        impressionUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The JSON is flattened to its string form, and parent is not written, so a link read back
        // has no app until one adopts it.
        dest.writeString(json.toString());
        dest.writeString(apiName);
        dest.writeString(requestId);
        dest.writeInt(requestIndex);
        dest.writeString(appName);
        dest.writeString(appStoreId);
        dest.writeString(linkType.name());
        dest.writeParcelable(userHandle, flags);
        dest.writeString(impressionUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private String field(String key) {
        // Missing and empty both come back as null, so callers test one case only: a json holding
        // "name": "" gives getName() and getTitle() null.
        String value = json.optString(key, null);
        return value == null || value.isEmpty() ? null : value;
    }

    public String getEntity_id() {
        return field("entity_id");
    }

    public String getName() {
        return field("name");
    }

    public String getTitle() {
        return getName();
    }

    public String getDescription() {
        return field("description");
    }

    public String getImageUrl() {
        return field("image_url");
    }

    public String getType() {
        return field("entity_type");
    }

    public String getContainerType() {
        return field("container_type");
    }

    public String getSessionId() {
        return field("session_id");
    }

    public long getResultId() {
        // The request rank widened to long; a link at index 3 has result id 3.
        return requestIndex;
    }

    /**
     * Ads are the links found as local search or zero state ads.
     */
    public boolean isAd() {
        return linkType == LinkType.LOCAL_SEARCH_AD || linkType == LinkType.LOCAL_ZERO_STATE_AD;
    }

    public LinkType getResultType() {
        return linkType;
    }

    public String getApiName() {
        return apiName;
    }

    public String getRequestId() {
        return requestId;
    }

    public UserHandle getUserHandle() {
        return userHandle;
    }

    public BranchApp getParent() {
        return parent;
    }

    public BranchApp getApp() {
        return parent;
    }

    public String getDestinationPackageName() {
        return appStoreId;
    }

    public InstallState getInstallState() {
        return InstallState.fromString(field("ad_state"));
    }

    public JSONArray getLinking() {
        // When the json holds an array under this key, that same array is returned, so edits to it
        // change the json; otherwise a new empty array, never null.
        JSONArray linking = json.optJSONArray("linking");
        return linking == null ? new JSONArray() : linking;
    }

    /**
     * What a click on this link reports: the link's ids and where it was found.
     */
    public JSONObject getClickJson() {
        // putOpt skips null values, so a link without an entity id or tracking link leaves those
        // keys out, while result_id is always written.
        JSONObject click = new JSONObject();
        try {
            click.putOpt("entity_id", getEntity_id());
            click.putOpt("request_id", requestId);
            click.put("result_id", requestIndex);
            click.putOpt("package_name", appStoreId);
            click.putOpt("click_tracking_link", field("click_tracking_link"));
            click.putOpt("api_name", apiName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return click;
    }

    /**
     * Whether the request still counts this link: a link it removed is not shown.
     */
    public boolean isAllowedIn(VirtualRequest request) {
        // Either a key in the removals map or an element of the removed entities is enough to hide
        // the link.
        return !request.removals.containsKey(this) && !request.removedEntities.contains(this);
    }

    @Override
    public JSONObject getParseJson() {
        // Unlike the click payload, this names the entity, container and link types and has no
        // request id or tracking link; link_type is always present.
        JSONObject result = new JSONObject();
        try {
            result.putOpt("entity_id", getEntity_id());
            result.putOpt("package_name", appStoreId);
            result.put("result_id", requestIndex);
            result.putOpt("entity_type", getType());
            result.putOpt("container_type", getContainerType());
            result.put("link_type", linkType.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    @Override
    public JSONObject getRemovalJson(String reason) {
        try {
            // put returns the same object, so the removal payload is the parse payload plus one
            // reason key.
            return getParseJson().put("reason", reason);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public UnifiedEntity prepareUnifiedEntity() {
        // Built from the request id, rank, entity id and package name, with the last two arguments
        // passed as null.
        return new PseudoUnifiedEntity(requestId, requestIndex, getEntity_id(), appStoreId, null, null);
    }
}
