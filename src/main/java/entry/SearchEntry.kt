package entry

import service.SearchExtensionKey

/** The entry the finder's search was last opened from (set on the drawer's resume). */
object SearchEntry {
    @JvmField
    var extensionKey: SearchExtensionKey? = null
}
