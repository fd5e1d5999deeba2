package service

/** Which entry the finder's search was opened from; the app drawer is the one the tree sets. */
enum class SearchExtensionKey {
    Drawer
}
