package app.finder2

/** FinderText under the name the search result task calls it by. */
typealias QueryHighlighter = FinderText
