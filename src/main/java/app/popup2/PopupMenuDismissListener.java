/*
 * Runs when the popup window is dismissed: it first tells the callback the menu closed, then
 * empties the menu and its header. preventDispatchingItemsChanged is set while clearing, then both
 * flags are reset and a single onItemsChanged(true) call follows. The menu field must be set
 * before dismissal, or onDismiss throws NullPointerException.
 */
package app.popup2;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import app.dispatch5.SentryClient;

import menus.MenuBase;
import menus.MenuCallback;

public final class PopupMenuDismissListener implements PopupWindow.OnDismissListener {
    public Context context;
    public MenuBase menu;
    public View anchorView;
    public SentryClient dialog;
    public MenuCallback callback;

    @Override
    public void onDismiss() {
        if (callback != null) {
            callback.onCloseMenu(menu, true);
        }
        menu.preventDispatchingItemsChanged = true;
        menu.clear();
        menu.clearHeader();
        menu.preventDispatchingItemsChanged = false;
        menu.itemsChangedWhileDispatchPrevented = false;
        menu.onItemsChanged(true);
    }
}
