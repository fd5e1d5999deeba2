/*
 * Three overlay states, hidden, peeking and shown, told apart by mode and compared by identity.
 * Hidden and peeking target progress 0 and shown targets 1. Entering shown makes the search window
 * showing and active, and exiting hidden makes it not showing and inactive. Every other enter or
 * exit does nothing. Every state carries the same 420 ms duration.
 */
package app.overlay;

import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow;

public final class OverlayState {
    public static final OverlayState HIDDEN = new OverlayState(0);
    public static final OverlayState PEEKING = new OverlayState(1);
    public static final OverlayState SHOWN = new OverlayState(2);
    public final long durationMillis = 420;
    public final int mode;

    public OverlayState(int i) {
        this.mode = i;
    }

    private final void onEnterHidden(SearchOverlayWindow searchOverlayWindow) {
    }

    private final void onEnterShown(SearchOverlayWindow searchOverlayWindow) {
    }

    private final void onExitHidden(SearchOverlayWindow searchOverlayWindow) {
    }

    private final void onExitShown(SearchOverlayWindow searchOverlayWindow) {
    }

    public final float targetProgress() {
        switch (this.mode) {
            case 0:
                return 0.0f;
            case 1:
                return 0.0f;
            // Any mode other than 0 or 1 is treated as shown, so a state built with another mode
            // would target 1 and show the window on enter.
            default:
                return 1.0f;
        }
    }

    /** The state's progress as the overlay controller reads it. */
    public final float getProgress() {
        return targetProgress();
    }

    /**
     * Prints the class name only, so all three states print alike.
     */
    public final String toString() {
        return getClass().getSimpleName();
    }

    public final void applyEnter(SearchOverlayWindow searchOverlayWindow) {
        switch (this.mode) {
            case 0:
            case 1:
                return;
            default:
                searchOverlayWindow.setShowing(true);
                searchOverlayWindow.setActive(true);
                return;
        }
    }

    public final void applyExit(SearchOverlayWindow searchOverlayWindow) {
        switch (this.mode) {
            case 0:
                searchOverlayWindow.setShowing(false);
                searchOverlayWindow.setActive(false);
                return;
            default:
                return;
        }
    }
}
