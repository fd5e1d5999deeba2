package preinstall

/**
 * The preinstall icons the zero page's app row reports: each valid icon of an allowed type is
 * reported once by app name and counted once per key (shownKeys).
 */
class PreinstallProvider {
    var enabled = false
    val icons = ArrayList<Icon>()
    val allowedTypes = HashSet<Int>()
    val shownKeys = HashSet<String>()

    class Icon(val type: Int, val appName: String, val packageName: String) {
        var showCount = 0

        fun isValid() = packageName.isNotEmpty()

        fun key() = packageName
    }

    companion object {
        private val instance = PreinstallProvider()

        @JvmStatic
        fun get() = instance
    }
}
