package app.overlay;

/**
 * The process's search overlay: its window, the UI controller and the search controller showing
 * in it, the launcher bridge that opened it, and its state (stateCode 2 shown, 3 hidden).
 */
public final class OverlayManager {
    private static final OverlayManager instance = new OverlayManager();

    public Object overlayWindow;
    public Object uiController;
    public Object searchController;
    public Object delegateLauncher;
    public Object activeDelegate;
    public int stateCode;
    public boolean overlayShown;

    /** overlayShown, under the name the overlay window sets it by. */
    public boolean getOverlayVisible() {
        return overlayShown;
    }

    public void setOverlayVisible(boolean visible) {
        overlayShown = visible;
    }

    public static OverlayManager getInstance() {
        return instance;
    }

    public static OverlayManager current() {
        return instance;
    }
}
