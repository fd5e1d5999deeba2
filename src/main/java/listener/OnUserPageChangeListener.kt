package listener

/**
 * Told that the user turned a banner carousel's page.
 */
interface OnUserPageChangeListener
