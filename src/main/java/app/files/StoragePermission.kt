package app.files

/** The storage permission check under the name the search runnable uses. */
typealias StoragePermission = app.util7.StoragePermissions
