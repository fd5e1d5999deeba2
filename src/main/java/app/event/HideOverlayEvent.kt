package app.event

/**
 * Posted on the event bus when the search overlay is left, so subscribers hide what they show
 * over it.
 */
class HideOverlayEvent
