// Stand-in for miuix's single menu popup (miuix is not served): its popup window and the anchor it was shown at.
package menu;

import android.view.View;
import popup.PopupListWindow;

public class SingleMenuPopup {
    public final PopupListWindow popup;
    public View shownAnchorView;

    public SingleMenuPopup(PopupListWindow popup) {
        this.popup = popup;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }
}
