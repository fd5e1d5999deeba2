package com.mi.appfinder.common.bean

import android.content.Context
import android.view.View
import app.search.base.AdClickListener
import app.search.base.PackageLaunchHandler
import matching.MatchType

/**
 * One entry of a finder result: an app, a shortcut, an ad or a history keyword. source is 0 for
 * the finder's own entries; others set it to their source (an ad SDK's, the library's). Every
 * entry can be counted for sorting (ISort); subclasses with their own identity override the
 * unique string.
 */
open class FinderEntity @JvmOverloads constructor(
    @JvmField var id: Long = -1,
    appPackage: String? = null,
    @JvmField var title: CharSequence? = null,
    @JvmField var description: String? = null,
    @JvmField var type: Int = 0,
    @JvmField var adState: Int = 0,
    @JvmField var trackId: String? = null,
    @JvmField var laguageType: Int = -1
) : IFinderEntity, ISort {
    @JvmField
    var packageName: String? = appPackage

    @JvmField
    var source: Int = 0

    @JvmField
    var spanTitle: CharSequence? = null

    @JvmField
    var adPos: Int = -1

    @JvmField
    var matchType: MatchType = MatchType.Algorithm

    /** An ad carries its install state (adState 1 or 2); the finder's own entries 0. */
    val isAd: Boolean
        get() = adState != 0

    open fun loadIcon(holder: PackageLaunchHandler) {
    }

    open fun trackImpressions(view: View, listener: AdClickListener?) {
    }

    open fun trackImpressions(view: View, list: List<*>, listener: AdClickListener?) {
    }

    open fun open(context: Context) {
    }

    override fun isEmpty(): Boolean = false

    /** Clicks and exposures of an entry are counted under its package and id. */
    override fun getUniqueString(): String = "$packageName-$id"

    override fun getTarget(): String = title?.toString() ?: ""
}
