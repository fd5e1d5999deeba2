/*
 * Dismiss listener whose kind picks the target. Kind 0 forwards to a DropdownPopup's
 * dismissListener when one is set, and does nothing otherwise. Any other kind calls
 * onPopupDismissed on a PopupOwner.
 */
package app.popup;

import android.widget.PopupWindow;

import app.menu.PopupOwner;

public final class DismissRelay implements PopupWindow.OnDismissListener {
    public final int kind;
    public final Object owner;

    /**
     * owner must be a DropdownPopup for kind 0 and a PopupOwner for any other kind, or the cast in
     * onDismiss throws.
     */
    public DismissRelay(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        switch (this.kind) {
            case 0:
                PopupWindow.OnDismissListener onDismissListener = ((DropdownPopup) this.owner).dismissListener;
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                    break;
                }
                break;
            default:
                ((PopupOwner) this.owner).onPopupDismissed();
                break;
        }
    }
}
