/*
 * Gives an IntentHandler its default behavior: cached activity lookups go to ResolveCache stamped
 * with the current time, intents start straight from the given Context, reporting-only mode is
 * off, and package visibility is left to AppInfo.
 */
package io.branch.search.internal

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.os.UserHandle
import io.branch.search.internal.cache.IntentWrap
import io.branch.search.internal.cache.ResolveCache

internal open class DefaultActionHandler : IntentHandler, Parcelable {
    override fun getCachedEntries(context: Context, intent: IntentWrap, userId: Int) =
        ResolveCache.queryActivities(System.currentTimeMillis(), context, intent, userId)

    override fun launchIntent(context: Context, intent: Intent) {
        context.startActivity(intent)
    }

    override fun getOnlyDoReporting() = false

    override fun isPackageVisible(context: Context, packageName: String, user: UserHandle) =
        AppInfo.isPackageVisible(context, packageName, user)

    override fun describeContents(): Int = 0

    /**
     * There is no state to save, so a single placeholder int is written; createFromParcel reads it
     * back and discards it so both sides consume the same bytes.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object CREATOR: Parcelable.Creator<DefaultActionHandler> {
        override fun createFromParcel(parcel: Parcel): DefaultActionHandler {
            parcel.readInt()
            return DefaultActionHandler()
        }

        override fun newArray(size: Int): Array<DefaultActionHandler?> {
            return arrayOfNulls(size)
        }
    }
}
