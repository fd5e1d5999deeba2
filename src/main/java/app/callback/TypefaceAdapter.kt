package app.callback

/**
 * Marks a typeface request's adapter.
 */
interface TypefaceAdapter
