package io.branch.search.internal.util

/**
 * The directories the library writes to; [AppContextHelper.getDirectory] gives each one's path.
 */
enum class BranchDirectoryType {
    DATABASES,
    FILES,
    SHARED_PREFERENCES,
    ICON_CACHE,
    SSML
}
