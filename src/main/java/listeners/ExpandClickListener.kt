package listeners

/**
 * The zero page history row's edit button: the first tap turns on delete mode (a tap on an entry
 * then deletes it, see LanguageItemClickListener), the next asks to clear all history
 * (ResultClickListener2's mode 2).
 */
typealias ExpandClickListener = app.finder.adapter.ResultClickListener2
