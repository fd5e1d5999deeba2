/*
 * Gives several views and popups a reaction to global layout passes, switching on kind and casting
 * target to match. Kinds 0, 5 and the default unregister themselves after one pass. The others
 * stay registered and run on every layout, checking whether an anchor has moved or vanished and
 * then reshowing, dismissing or recomputing.
 */
package app.tasks;

import anchors.AnchorHost;

import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatSpinner;

import com.mi.ai.search.business.answers.view.TimedGradientMarkdownTypewriter;

import java.util.Iterator;

import menu.MultiMenuPopup;
import menu.ShowingMenu;
import menu.SingleMenuPopup;

import miuix.appcompat.widget.Spinner;
import miuix.internal.widget.ActionSheetRootView;

import popup.PopupListWindow;
import popup.SpinnerDropdownPopup;

import widgets.LayoutTracker;

// Runs the layout reaction of the target selected by kind.
public final class WindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Chosen at construction; values 0 to 6 pick a specific case, and any other value treats
     * target as Spinner.
     */
    public final int kind;
    /**
     * Cast on every callback to the type its kind expects; a mismatched pair fails with
     * ClassCastException during layout.
     */
    public final Object target;

    public WindowLayoutListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        View anchorView;
        switch (this.kind) {
            case 0:
                ((TimedGradientMarkdownTypewriter) this.target).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                return;
            case 1:
                ActionSheetRootView actionSheetRootView = (ActionSheetRootView) this.target;
                AnchorHost anchorHost = actionSheetRootView.h;
                if (anchorHost != null && (anchorView = anchorHost.getAnchorView()) != null) {
                    Point point = new Point();
                    int[] location = new int[2];
                    anchorView.getLocationInWindow(location);
                    point.x = location[0];
                    point.y = location[1];
                    if (actionSheetRootView.g) {
                        Log.d("ActionSheetRootView", "onGlobalLayout: mAnchorLocation = " + actionSheetRootView.mAnchorLocation + ", currentLocation = " + point);
                    }
                    // a() runs only when the anchor's window position differs from mAnchorLocation
                    // on either axis; for example, stored (40, 200) and current (40, 260) trigger
                    // it, while an unchanged position does not.
                    if (point.x != actionSheetRootView.mAnchorLocation.x || point.y != actionSheetRootView.mAnchorLocation.y) {
                        actionSheetRootView.a();
                    }
                }
                return;
            case 2:
                LayoutTracker layoutTracker = (LayoutTracker) this.target;
                // The current state is applied again first, then the layout value is recomputed
                // from the new layout.
                layoutTracker.setState(layoutTracker.state);
                layoutTracker.setLayoutValue(layoutTracker.computeLayoutValue());
                return;
            case 3:
                MultiMenuPopup multiMenuPopup = (MultiMenuPopup) this.target;
                // Only the first menu's modal flag is checked, and it decides for the whole stack;
                // an empty stack or a popup that is not showing is left alone.
                if (multiMenuPopup.isShowing() && multiMenuPopup.showingMenus.size() > 0 && !multiMenuPopup.showingMenus.get(0).window.modal) {
                    View view = multiMenuPopup.shownAnchorView;
                    // While the anchor is still shown, every open menu window is shown again in
                    // list order; once the anchor is null or hidden, the whole popup is dismissed.
                    if (view != null && view.isShown()) {
                        Iterator it = multiMenuPopup.showingMenus.iterator();
                        while (it.hasNext()) {
                            ((ShowingMenu) it.next()).window.show();
                        }
                    } else {
                        multiMenuPopup.dismiss();
                    }
                }
                return;
            case 4:
                SingleMenuPopup singleMenuPopup = (SingleMenuPopup) this.target;
                if (singleMenuPopup.isShowing()) {
                    PopupListWindow popupWindow = singleMenuPopup.popup;
                    // Modal popups are left untouched; otherwise the popup follows the anchor's
                    // visibility the same way as in kind 3.
                    if (!popupWindow.modal) {
                        View view2 = singleMenuPopup.shownAnchorView;
                        if (view2 != null && view2.isShown()) {
                            popupWindow.show();
                        } else {
                            singleMenuPopup.dismiss();
                        }
                    }
                }
                return;
            case 5:
                AppCompatSpinner appCompatSpinner = (AppCompatSpinner) this.target;
                // The popup is shown only if not already showing, then the listener unregisters,
                // so this happens once per registration.
                // AppCompatSpinner keeps its popup private: performClick shows it unless it is showing.
                appCompatSpinner.performClick();
                ViewTreeObserver viewTreeObserver = appCompatSpinner.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
                return;
            case 6:
                SpinnerDropdownPopup dropdownPopup = (SpinnerDropdownPopup) this.target;
                View view3 = dropdownPopup.spinnerView;
                dropdownPopup.getClass();
                // getGlobalVisibleRect fills visibleRect and returns false when no part of the
                // spinner is visible, so a detached or fully hidden spinner closes the dropdown.
                if (view3.isAttachedToWindow() && view3.getGlobalVisibleRect(dropdownPopup.visibleRect)) {
                    // The width is recomputed before show() on every layout pass while the spinner
                    // is visible.
                    dropdownPopup.computeContentWidth();
                    dropdownPopup.show();
                } else {
                    dropdownPopup.dismiss();
                }
                return;
            default:
                Spinner spinner = (Spinner) this.target;
                // Same one-shot pattern as kind 5, for this spinner type.
                // The spinner keeps its popup private: performClick shows it unless it is showing.
                spinner.performClick();
                ViewTreeObserver viewTreeObserver2 = spinner.getViewTreeObserver();
                if (viewTreeObserver2 != null) {
                    viewTreeObserver2.removeOnGlobalLayoutListener(this);
                }
                return;
        }
    }
}
