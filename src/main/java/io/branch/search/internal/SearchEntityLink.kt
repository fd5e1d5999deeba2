/*
 * Represents one app store search result as an AppLink and adds weight, timestamp, download count,
 * app size and rank to what the parent holds. The main constructor packs the entity fields into a
 * JSON object via toJsonFields. It passes that object to the parent together with the request
 * details, the APP_STORE_SEARCH type and the current process's user handle. Parceling writes the
 * parent's data first and then the five extra fields, and the private parcel constructor reads
 * them back in that same order once the parent has read its part.
 */
package io.branch.search.internal

import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import io.branch.search.internal.util.readStringOrDefault
import org.json.JSONArray
import org.json.JSONObject

internal class SearchEntityLink : AppLink {

    val weight: Float
    val timestamp: Long
    val downloadsCount: String?
    val appSize: String?
    val rank: Int

    companion object Master {
        @JvmField
        val CREATOR = SearchEntityLinkCreator()
    }

    constructor(
        entityId: String,
        requestId: String,
        requestIndex: Int,
        appStoreId: String,
        linkName: String,
        appName: String,
        adState: String?,
        iconUrl: String,
        description: String,
        impressionUrl: String,
        clickTrackingUrl: String,
        containerType: String,
        contentType: String,
        weight: Float,
        timestamp: Long,
        downloadsCount: String,
        appSizeInMB: String,
        linking: String,
        rank: Int,
        apiName: String
    ) : super(
        CREATOR.toJsonFields(
            entityId, linkName, description, iconUrl, adState, linking, clickTrackingUrl, containerType, contentType
        ),
        apiName, requestId, requestIndex, appName, appStoreId, LinkType.APP_STORE_SEARCH, Process.myUserHandle(),
        impressionUrl
    ) {
        this.weight = weight
        this.timestamp = timestamp
        this.downloadsCount = downloadsCount
        this.appSize = appSizeInMB
        this.rank = rank
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeFloat(weight)
        parcel.writeLong(timestamp)
        parcel.writeString(downloadsCount)
        parcel.writeString(appSize)
        parcel.writeInt(rank)
    }

    class SearchEntityLinkCreator : Parcelable.Creator<SearchEntityLink> {

        override fun createFromParcel(parcel: Parcel) = SearchEntityLink(parcel)
        override fun newArray(size: Int): Array<out SearchEntityLink?> = arrayOfNulls(size)

        // Builds the raw JSON handed to the parent link.
        internal fun toJsonFields(
            entityId: String?,
            name: String?,
            description: String?,
            imageUrl: String?,
            adState: String?,
            linking: String?,
            clickTrackingLink: String?,
            containerType: String?,
            entityType: String?
        ) = JSONObject().apply {
            // With org.json, putting a null value removes the key, so null arguments leave those
            // fields out of the object.
            put("entity_id", entityId)
            put("name", name)
            put("ad_state", adState)
            put("description", description)
            put("image_url", imageUrl)
            put("click_tracking_link", clickTrackingLink)
            put("container_type", containerType)
            put("entity_type", entityType)
            // linking must be a valid JSON array string, otherwise JSONArray throws JSONException
            // and construction fails.
            put("linking", JSONArray(linking))
        }
    }

    private constructor(parcel: Parcel) : super(parcel) {
        weight = parcel.readFloat()
        timestamp = parcel.readLong()
        downloadsCount = parcel.readStringOrDefault()
        appSize = parcel.readStringOrDefault()
        rank = parcel.readInt()
    }

    /**
     * Only rank is added to the parent's JSON. Weight, timestamp, download count and app size are
     * not included.
     */
    override fun getParseJson(): JSONObject {
        val json = super.getParseJson()
        json.put("rank", rank)
        return json
    }
}
