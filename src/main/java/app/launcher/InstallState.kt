/*
 * Parses install status case-insensitively: "Installed" maps to Installed, "NOT_INSTALLED" to
 * NotInstalled, and null or any other text to null.
 */
package app.launcher

enum class InstallState {
    Installed,
    NotInstalled,
    ;

    companion object {
        @JvmStatic
        fun fromString(value: String?) =
            when (value?.lowercase()) {
                "installed" -> Installed
                "not_installed" -> NotInstalled
                else -> null
            }
    }
}
