package app.search7

import enums.EnumCompanion

/**
 * The quick settings a search can find and toggle. key names the setting in the server's service
 * list and in stored switch maps.
 */
enum class SettingType(val key: String) {
    WIFI("wifi"),
    BLUETOOTH("bluetooth"),
    BATTERY_SAVER("battery_saver"),
    DISTURB("disturb"),
    MEETING_MODE("meeting_mode"),
    AIRPLANE_MODE("airplane_mode"),
    HOTSPOT("hotspot"),
    AIRPLANE_SETTINGS("airplane_settings"),
    HOTSPOT_SETTINGS("hotspot_settings"),
    SILENT_MODE("silent_mode"),
    FLASHLIGHT("flashlight"),
    DND("dnd"),
    GOOGLE_LENS("google_lens"),
    QUICK_SHARE("quick_share");

    companion object : EnumCompanion {
        /** The setting a toggles card names by its key, or null for a card no setting has. */
        fun fromCard(card: String?): SettingType? = entries.firstOrNull { it.key == card }
    }
}
