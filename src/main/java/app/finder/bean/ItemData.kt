package app.finder.bean

import com.mi.appfinder.common.bean.IFinderEntity

/**
 * A permission prompt card: its title, icon, subtitle and detail, and which permission it asks for
 * (0 contacts, 1 messages, 3 files).
 */
class ItemData(
    @JvmField val title: String?,
    @JvmField val icon: Int,
    @JvmField val subtitle: String?,
    @JvmField val detail: String?,
    @JvmField val permissionIndex: Int
) : IFinderEntity {
    override fun isEmpty(): Boolean = false
}
