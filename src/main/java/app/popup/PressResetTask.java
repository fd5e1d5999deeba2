/*
 * Deferred task that clears the pressed state of every direct child of a view group, and ignores
 * any other view. An exception while iterating is caught and logged. Kind 0 and other kinds differ
 * only in the log tag used.
 */
package app.popup;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public final class PressResetTask implements Runnable {
    public final int kind;
    public final View view;

    public PressResetTask(View view, int i) {
        this.kind = i;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View view = this.view;
        if (!(view instanceof ViewGroup)) {
            return;
        }
        try {
            int childCount = ((ViewGroup) view).getChildCount();
            // Clears all children, not only the row the touch listener recorded.
            for (int i = 0; i < childCount; i++) {
                ((ViewGroup) view).getChildAt(i).setPressed(false);
            }
        } catch (Exception e) {
            switch (this.kind) {
                case 0:
                    Log.e("PopupWindow", "list onTouch error " + e);
                    break;
                default:
                    Log.e("HyperPopupWindow", "list onTouch error " + e);
                    break;
            }
        }
    }
}
