/*
 * One-shot listener that shows the owning DropdownPopup at its pendingAnchor once the watched view
 * attaches to a window, then unregisters itself so later attaches do nothing.
 */
package app.popup;

import android.view.View;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final View anchor;
    public final DropdownPopup owner;

    public AttachStateListener(DropdownPopup dropdownPopup, View view) {
        this.owner = dropdownPopup;
        this.anchor = view;
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        DropdownPopup dropdownPopup = this.owner;
        dropdownPopup.showAt(dropdownPopup.pendingAnchor);
        // Removal is from anchor, so the listener must have been added to anchor for this to stop
        // further calls.
        this.anchor.removeOnAttachStateChangeListener(this);
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
    }
}
