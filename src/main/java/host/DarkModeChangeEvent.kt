package host

/** Posted on the display hub when the overlay's dark mode changed. */
class DarkModeChangeEvent
