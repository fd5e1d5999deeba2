package app.overlay;

/**
 * Follows the overlay's slide: the progress while it moves, then the end of the move.
 */
public interface OverlayListener {
    void onScroll(float progress);

    void onScrollEnd();
}
