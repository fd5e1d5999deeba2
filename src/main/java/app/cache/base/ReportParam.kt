/*
 * Immutable bundle of click report values; every field except content has a default.
 */
package app.cache.base

import com.mi.appfinder.common.bean.ISort

data class ReportParam(
    val content: String,
    val pkgName: String = "",
    val item: ISort? = null,
    val contextList: List<*>? = null,
    val isSms: Boolean = false,
    val bestMatchType: String = ""
)
