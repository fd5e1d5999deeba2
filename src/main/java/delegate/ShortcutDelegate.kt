package delegate

/** Pulls shortcut data for the workflows. */
typealias ShortcutDelegate = api.result.ShortcutService
