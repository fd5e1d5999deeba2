package app.search.base

/** Callbacks of the search screen's open and close animations. */
interface SearchCallback
