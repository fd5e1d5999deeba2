package listener

/**
 * Told that a banner carousel shows a page.
 */
interface OnCarouseShowListener
