package component

/** The engine step that searches the launchable apps and their shortcuts. */
internal typealias ShortcutComponent = app.legacy.FallbackSearchAction
