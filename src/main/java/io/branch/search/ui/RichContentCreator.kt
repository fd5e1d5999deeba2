/*
 * Rebuilds a BranchEntity.RichContent from a Parcel. Nested objects are read by calling their
 * CREATORs directly, not through readParcelable. Because of this, no class name comes before them
 * in the stream, and the writer must have written them the same inline way.
 */
package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable
import io.branch.search.internal.ui.EntityActions
import io.branch.search.ui.BranchEntity.RichContent
import io.branch.search.ui.BranchEntity.SourceData
import app.launcher.InstallState

/**
 * A [Parcelable.Creator] for [BranchEntity.RichContent].
 */
public class RichContentCreator : Parcelable.Creator<RichContent> {
    override fun newArray(size: Int) = arrayOfNulls<RichContent>(size)
    override fun createFromParcel(parcel: Parcel): RichContent {
        val actions = EntityActions.EntityActionsCreator.CREATOR.createFromParcel(parcel)
        val primaryImage = Image.LargeImage.CREATOR.createFromParcel(parcel)
        val title = parcel.readString()!!
        val sourceData = SourceData.CREATOR.createFromParcel(parcel)
        // A flag of 0 leaves the install state null. Otherwise the enum constant's name follows.
        val installState = if (parcel.readInt() == 0) null else InstallState.valueOf(parcel.readString()!!)
        return BranchEntity.RichContent(
            actions = actions,
            primaryImage = primaryImage,
            title = title,
            sourceData = sourceData,
            installState = installState
        )
    }
}
