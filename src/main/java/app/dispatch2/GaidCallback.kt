package app.dispatch2

/**
 * The listener handed to the GAID fetch; kind tells its callers apart. The fetch only checks that
 * one was passed before it stores the fetched GAID.
 */
class GaidCallback(@JvmField val kind: Int)
