/*
 * Holds one icon entry's fixed fields plus a mutable show count and click flag, with validity,
 * display name, string form and value equality built on all of them.
 */
package app.predownload

class IconItemState(
    @JvmField val iconUrl: String,
    @JvmField val pkg: String,
    @JvmField val name: String,
    @JvmField val deeplink: String,
    @JvmField val url: String,
    @JvmField val position: Int
) {
    @JvmField
    var showCount: Int = 0

    @JvmField
    var hasClicked: Boolean = false

    /**
     * 检查Icon数据是否有效（pkg与deeplink、iconUrl与name与url、或pkg与url均非空）
     */
    fun isValid(): Boolean {
        // Valid when any one pair or triple is complete; pkg "a" with deeplink "" and url "u"
        // passes through the third clause.
        return (pkg.length > 0 && deeplink.length > 0) ||
               (iconUrl.length > 0 && name.length > 0 && url.length > 0) ||
               (pkg.length > 0 && url.length > 0)
    }

    /**
     * 获取Icon的显示名称（优先级：pkg > name）
     */
    val displayName: String
        get() = if (pkg.length == 0) name else pkg

    override fun toString(): String {
        return "IconItemState(" +
               "iconUrl=" + iconUrl +
               ", pkg=" + pkg +
               ", name=" + name +
               ", deeplink=" + deeplink +
               ", url=" + url +
               ", position=" + position +
               ", showCount=" + showCount +
               ", clicked=" + hasClicked +
               ")"
    }

    /**
     * Equality includes the mutable showCount and hasClicked, so the same icon stops being equal
     * once it is shown or clicked.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IconItemState) return false

        return iconUrl == other.iconUrl &&
               pkg == other.pkg &&
               name == other.name &&
               deeplink == other.deeplink &&
               url == other.url &&
               position == other.position &&
               showCount == other.showCount &&
               hasClicked == other.hasClicked
    }

    /**
     * Built from the same fields as equals, mutable ones included, so a mutated instance hashes
     * differently than when it was stored in a hash set or map.
     */
    override fun hashCode(): Int {
        var result = iconUrl.hashCode()
        result = 31 * result + pkg.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + deeplink.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + position
        result = 31 * result + showCount
        result = 31 * result + hasClicked.hashCode()
        return result
    }
}
