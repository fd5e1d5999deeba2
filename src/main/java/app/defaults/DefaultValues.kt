package app.defaults

/** The workflow engine's source locations when none are given: it keeps none. */
object DefaultValues
