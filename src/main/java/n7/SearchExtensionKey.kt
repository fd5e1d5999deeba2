package n7

/** The settings search's name for the sort extension (app.extension.SearchExtensionKey). */
typealias SearchExtensionKey = app.extension.SearchExtensionKey
