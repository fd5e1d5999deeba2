/*
 * Supplies accessibility behaviour for one of several targets, chosen by the int kind passed with
 * the target at construction. Kind 0 serves a BottomSheetDialog: its node offers the dismiss
 * action only while the dialog is cancelable, and performing that action cancels the dialog. Kind
 * 9 serves a TranslationAdapter whose data is a GalleryPreference: its node is described as a
 * slider with scroll actions, and scroll actions move the ViewPager2 one page at a time. Every
 * other kind, and every callback other than node info and actions, defers to
 * AccessibilityDelegateCompat.
 */
package app.ad;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.SeekBar;



import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import app.translate.TranslationAdapter;

import miuix.preference.GalleryPreference;

public final class AccessibilityDelegate extends AccessibilityDelegateCompat {
    // Selects which kind of target this delegate serves; each switch case handles one kind.
    public final int kind;
    /**
     * Cast on each call according to kind. It must be a BottomSheetDialog for kind 0 and a
     * TranslationAdapter holding a GalleryPreference for kind 9, or a ClassCastException is
     * thrown.
     */
    public final Object target;

    public AccessibilityDelegate(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        switch (kind) {
            default:
                super.onInitializeAccessibilityEvent(view, event);
                return;
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        switch (kind) {
            case 0: {
                BottomSheetDialog dialog = (BottomSheetDialog) target;
                super.onInitializeAccessibilityNodeInfo(view, info);
                // Dismissable follows cancelable on every node refresh, so a dialog made
                // non-cancelable stops offering dismiss.
                if (dialog.cancelable) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                    info.unwrap().setDismissable(true);
                } else {
                    info.unwrap().setDismissable(false);
                }
                return;
            }
            case 9: {
                TranslationAdapter translationAdapter = (TranslationAdapter) target;
                super.onInitializeAccessibilityNodeInfo(view, info);
                // While the view u1 is visible, the node reports the SeekBar class name, so it is
                // presented as an adjustable control.
                View sliderView = ((GalleryPreference) translationAdapter.data).u1;
                if (sliderView != null && sliderView.getVisibility() == View.VISIBLE) {
                    info.setClassName(SeekBar.class.getName());
                    info.unwrap().getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", "\u200b");
                }
                info.setContentDescription(((GalleryPreference) translationAdapter.data).x1);
                info.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                info.addAction(AccessibilityActionCompat.ACTION_SET_PROGRESS);
                return;
            }
            default:
                super.onInitializeAccessibilityNodeInfo(view, info);
                return;
        }
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup viewGroup, View view, AccessibilityEvent event) {
        switch (kind) {
            default:
                return super.onRequestSendAccessibilityEvent(viewGroup, view, event);
        }
    }

    @Override
    public boolean performAccessibilityAction(View view, int action, Bundle args) {
        switch (kind) {
            case 0: {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) this.target;
                // 1048576 is the platform's ACTION_DISMISS id, the action offered in node info. It
                // cancels the dialog only while cancelable; otherwise the base class handles it.
                if (action == 1048576 && bottomSheetDialog.cancelable) {
                    bottomSheetDialog.cancel();
                    return true;
                }
                return super.performAccessibilityAction(view, action, args);
            }
            case 9: {
                TranslationAdapter adapter = (TranslationAdapter) this.target;
                // The base class gets the first chance, and only actions it leaves unhandled fall
                // through to paging.
                boolean result = super.performAccessibilityAction(view, action, args);
                
                if (!result) {
                    // 8192 and 4096 are the platform's scroll-backward and scroll-forward ids, the
                    // actions offered in node info.
                    if (action != 8192) {
                        if (action == 4096) {
                            androidx.viewpager2.widget.ViewPager2 viewPager2 = ((GalleryPreference) adapter.data).t1;
                            if (viewPager2 != null && viewPager2.getAdapter() != null) {
                                GalleryPreference preference = (GalleryPreference) adapter.data;
                                int itemCount = preference.t1.getAdapter().getItemCount();
                                // Stops at the last page: with 3 items and current item 2, the
                                // check 2 < 2 fails and the page stays, yet the action still
                                // reports handled.
                                if (itemCount > 0 && preference.t1.getCurrentItem() < itemCount - 1) {
                                    preference.t1.setCurrentItem(preference.t1.getCurrentItem() + 1);
                                }
                            }
                            return true;
                        }
                    } else {
                        androidx.viewpager2.widget.ViewPager2 viewPager = ((GalleryPreference) adapter.data).t1;
                        // At the first page nothing moves, but the action is still reported
                        // handled.
                        if (viewPager != null && viewPager.getCurrentItem() > 0) {
                            ((GalleryPreference) adapter.data).t1.setCurrentItem(((GalleryPreference) adapter.data).t1.getCurrentItem() - 1);
                        }
                        return true;
                    }
                    // Any other action the base class did not handle reports failure.
                    return false;
                }
                return true;
            }
            default:
                return super.performAccessibilityAction(view, action, args);
        }
    }
}
