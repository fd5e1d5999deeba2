// Stand-in for miuix's cascading menu popup (miuix is not served): its showing menus and the anchor it was
// shown at.
package menu;

import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class MultiMenuPopup {
    public final List<ShowingMenu> showingMenus = new ArrayList<>();
    public View shownAnchorView;

    public boolean isShowing() {
        return !showingMenus.isEmpty() && showingMenus.get(0).window.isShowing();
    }

    public void dismiss() {
        for (ShowingMenu menu : new ArrayList<>(showingMenus)) {
            menu.window.dismiss();
        }
        showingMenus.clear();
    }
}
