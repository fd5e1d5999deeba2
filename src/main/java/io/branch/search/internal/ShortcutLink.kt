package io.branch.search.internal

import android.os.Parcel
import android.os.Parcelable
import android.os.UserHandle
import io.branch.search.internal.workflow.action.findShortcutHandler
import org.json.JSONObject

/**
 * A launcher shortcut of an app, found by the local search; it opens through its linking rules.
 */
internal class ShortcutLink : AppLink {

    constructor(
        json: JSONObject,
        apiName: String,
        requestId: String,
        requestIndex: Int,
        appName: String,
        appStoreId: String,
        userHandle: UserHandle,
        linkType: LinkType,
        impressionUrl: String
    ) : super(json, apiName, requestId, requestIndex, appName, appStoreId, linkType, userHandle, impressionUrl)

    private constructor(parcel: Parcel) : super(parcel)

    /**
     * The shortcut rule among its linking rules, or null when it has none.
     */
    val shortcutInfo: LinkingRule.Shortcut?
        get() = LinkingParser.parseArray(linking)?.findShortcutHandler()

    companion object CREATOR : Parcelable.Creator<ShortcutLink> {
        override fun createFromParcel(parcel: Parcel) = ShortcutLink(parcel)
        override fun newArray(size: Int): Array<ShortcutLink?> = arrayOfNulls(size)
    }
}
