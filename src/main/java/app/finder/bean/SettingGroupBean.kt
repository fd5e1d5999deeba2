package app.finder.bean

import app.search7.ToggleItem
import com.mi.appfinder.common.bean.IFinderEntity

/** The toggles card: its title, the toggles, the query they matched and the settings group they belong to. */
class SettingGroupBean : IFinderEntity {
    @JvmField var title: String? = null
    @JvmField var items: List<ToggleItem>? = null
    @JvmField var keyword: String? = null
    @JvmField var groupId: String? = null

    override fun isEmpty(): Boolean = items.isNullOrEmpty()
}
