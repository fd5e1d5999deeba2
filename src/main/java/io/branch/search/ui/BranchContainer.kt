package io.branch.search.ui

import android.os.Parcelable

/**
 * A titled group of result entities, as the search hands it to the app's result list.
 */
abstract class BranchContainer : Parcelable {
    abstract val header: CharSequence?
    abstract val image: Image?
    abstract val content: List<BranchEntity>
    abstract val containerType: String
}
