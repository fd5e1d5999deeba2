package listener

/**
 * Told that a banner carousel has its pages.
 */
interface OnCarouseReadyListener
