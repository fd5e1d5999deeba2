// Stand-in for miuix's showing cascade menu (miuix is not served): its popup window.
package menu;

import popup.PopupListWindow;

public final class ShowingMenu {
    public final PopupListWindow window;

    public ShowingMenu(PopupListWindow window) {
        this.window = window;
    }
}
