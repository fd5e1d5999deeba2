package entities

import com.mi.appfinder.common.bean.FinderEntity

/**
 * One entry of a toggles container (type 40): the quick-setting card it names (a SettingType
 * key), its title and status text, and whether the setting is on.
 */
class CardEntity(
    @JvmField var card: String? = null,
    @JvmField var name: String = "",
    @JvmField var icon: String = "",
    @JvmField var enabled: Boolean = false
) : FinderEntity()
