/*
 * Adapts the menu base to Android's ContextMenu interface. Each header setter calls
 * setHeaderInternal with just one of these filled in: the title resource, title text, icon
 * resource, icon drawable or view. Each setter returns this so calls can be chained. close closes
 * the menu; when a dismiss listener is attached, it also dismisses that listener's dialog and
 * detaches the listener, so a second close only closes the menu.
 */
package app.popup2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.View;

import app.dispatch5.SentryClient;

import menus.MenuBase;

import dialogs.DialogImpl;

public final class PopupContextMenu extends MenuBase implements ContextMenu {
    public PopupMenuDismissListener dismissListener;

    public PopupContextMenu(Context context) {
        super(context);
    }

    @Override
    public ContextMenu setHeaderIcon(Drawable drawable) {
        setHeaderInternal(0, null, 0, drawable, null);
        return this;
    }

    @Override
    public ContextMenu setHeaderTitle(CharSequence text) {
        setHeaderInternal(0, text, 0, null, null);
        return this;
    }

    @Override
    public ContextMenu setHeaderIcon(int iconRes) {
        setHeaderInternal(0, null, iconRes, null, null);
        return this;
    }

    @Override
    public ContextMenu setHeaderTitle(int titleRes) {
        setHeaderInternal(titleRes, null, 0, null, null);
        return this;
    }

    @Override
    public void close() {
        close(true);
        if (dismissListener != null) {
            SentryClient dialog = dismissListener.dialog;
            if (dialog != null) {
                ((DialogImpl) dialog.extra).dismiss();
                dismissListener.dialog = null;
            }
            dismissListener = null;
        }
    }

    @Override
    public ContextMenu setHeaderView(View view) {
        setHeaderInternal(0, null, 0, null, view);
        return this;
    }
}
