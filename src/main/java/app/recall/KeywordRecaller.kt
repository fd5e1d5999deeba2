package app.recall

/** A recall algorithm that matches the query's keywords; always on. */
class KeywordRecaller(name: String) : BaseRecaller(name, true)
