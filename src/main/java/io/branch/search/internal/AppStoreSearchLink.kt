/*
 * Wraps one SearchEntityLink as a BranchApp of type APP_STORE_SEARCH, passing the link's own
 * fields to the parent along with 0f, the link as the only list entry and fixed strings. Parceling
 * stores only the wrapped link, and reading it back runs the main constructor again, so validate()
 * runs on both paths.
 */
package io.branch.search.internal

import android.os.Parcel
import android.os.Parcelable

internal class AppStoreSearchLink : BranchApp {

    val link: SearchEntityLink

    companion object Master {
        @JvmField
        val CREATOR = AppStoreSearchLinkCreator()
    }

    constructor(link: SearchEntityLink) :
        super(
            link.apiName, link.requestId, link.requestIndex, link.appName, link.appStoreId, link.title, link.imageUrl,
            link.impressionUrl, 0f, listOf(link), LinkType.APP_STORE_SEARCH, link.appName,
            "app_store_search", "app_store"
        ) {
        this.link = link
        validate()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the link goes in, because the parcel constructor reads only the link and rebuilds
        // every other field through the main constructor.
        parcel.writeParcelable(link, 0)
    }

    class AppStoreSearchLinkCreator : Parcelable.Creator<AppStoreSearchLink> {
        override fun createFromParcel(parcel: Parcel): AppStoreSearchLink = AppStoreSearchLink(parcel)

        override fun newArray(size: Int): Array<out AppStoreSearchLink?> = arrayOfNulls(size)
    }

    /**
     * The !! throws if the parcel yields a null link, so the parcel must have been written by
     * writeToParcel, which always writes one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<SearchEntityLink>(SearchEntityLink::class.java.classLoader)!!
    )
}
