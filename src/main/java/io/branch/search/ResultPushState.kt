package io.branch.search

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Analytics event that triggers a push of search results, with high or low priority.
 */
sealed class ResultPushState : Parcelable {
    companion object {
        private const val HI_PRI = 0
        private const val LOW_PRI = 1
    }

    /**
     * Both variants carry only the name of the triggering event; the class alone marks priority.
     */
    @Parcelize
    data class HiPri(val triggeringEvent: String) : ResultPushState()

    @Parcelize
    data class LowPri(val triggeringEvent: String) : ResultPushState()
}
