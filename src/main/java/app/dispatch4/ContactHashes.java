package app.dispatch4;

import android.view.View;

/**
 * Shows or hides a state view; DelayedHideStateHandler's delayed task shows its loading view.
 */
public final class ContactHashes {
    private ContactHashes() {
    }

    public static void update(View view, boolean visible) {
        StateHandler.setVisible(view, visible);
    }
}
