// Left out of the build (README, ads-analytics): the kinds of app.ad.AccessibilityDelegate that nothing in the tree
// makes (Material, miuix and pager widgets' internals); the case blocks moved whole from AccessibilityDelegate.java.
package app.ad;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.preference.CheckBoxPreference;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;
import container.ContainerView;
import app.dispatch3.DispatchHolder;
import expandable.ExpandableItemHolder;
import model.ListEntry;
import pager.PageAdapter;
import pager.ScrollRefreshView;
import recycler.AccessibleAdapter;
import recycler.RecyclerItemDelegate;
import miuix.androidbasewidget.widget.CheckedTextView;
import miuix.appcompat.internal.app.widget.ScrollingTabContainerView;
import miuix.miuixbasewidget.widget.FilterSortView;
import miuix.miuixbasewidget.widget.FilterSortView2;
import miuix.preference.GalleryPreference;
import miuix.preference.StretchableWidgetPreference;

/**
 * Routes accessibility callbacks by kind: each kind casts target to one widget or helper type and
 * adjusts, after or instead of the default handling, the event, node info or actions reported for
 * it. The fields kind and target are shared by every callback and must be set, and agree, before
 * the framework calls in. The node-info callback handles kinds 1 to 8 and 10 to 16, the event
 * callbacks handle 4, 6 and 17, and actions handle 6, 8 and 14. Any other kind falls through to
 * the default AccessibilityDelegateCompat behaviour.
 */
final class AccessibilityDelegateLib extends AccessibilityDelegateCompat {
    /**
     * Selects the switch case in every callback and so fixes the type target is cast to; a kind
     * paired with the wrong target type throws ClassCastException on the first callback.
     */
    int kind;
    /**
     * Read by every case through a cast and never reassigned here.
     */
    Object target;

    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        switch (kind) {
            case 4: {
                CheckableImageButton button = (CheckableImageButton) target;
                super.onInitializeAccessibilityEvent(view, event);
                // Set after the super call so the default fill cannot overwrite it; the checked
                // flag comes from the button's j field.
                event.setChecked(button.j);
                return;
            }
            case 6: {
                super.onInitializeAccessibilityEvent(view, event);
                event.setClassName(ScrollRefreshView.class.getName());
                ScrollRefreshView scrollView = (ScrollRefreshView) target;
                PageAdapter adapter = scrollView.adapter;
                // Scrollable only with an adapter holding more than one page; a null adapter or a
                // count of 1 gives false.
                event.setScrollable(adapter != null && adapter.getCount() > 1);
                // 4096 is AccessibilityEvent.TYPE_VIEW_SCROLLED; for it the event carries the page
                // count and the current page as both from and to index, and without an adapter it
                // keeps its defaults.
                if (event.getEventType() == 4096) {
                    PageAdapter currentAdapter = scrollView.adapter;
                    if (currentAdapter != null) {
                        event.setItemCount(currentAdapter.getCount());
                        event.setFromIndex(scrollView.currentItem);
                        event.setToIndex(scrollView.currentItem);
                        return;
                    }
                    return;
                }
                return;
            }
        }
        super.onInitializeAccessibilityEvent(view, event);
        return;
    }

    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        switch (kind) {
            case 1: {
                MaterialButtonToggleGroup mtg = (MaterialButtonToggleGroup) target;
                super.onInitializeAccessibilityNodeInfo(view, info);
                int n = MaterialButtonToggleGroup.q;
                mtg.getClass();
                // Stays -1 when the view is not a MaterialButton or is not found among the
                // children. Only MaterialButton children for which c(index) holds before the view
                // are counted: with a counted button, an uncounted button and then the view, the
                // column is 1.
                int column = -1;
                if (view instanceof MaterialButton) {
                    int visibleButtonCount = 0;
                    for (int index = 0; index < mtg.getChildCount(); index++) {
                        if (mtg.getChildAt(index) == view) {
                            column = visibleButtonCount;
                            break;
                        }
                        if ((mtg.getChildAt(index) instanceof MaterialButton) && mtg.c(index)) {
                            visibleButtonCount++;
                        }
                    }
                }
                // The column from the loop goes into the collection item info, along with the
                // button's u field.
                info.setCollectionItemInfo(DispatchHolder.obtainCollectionItem(0, 1, column, 1, ((MaterialButton) view).u));
                return;
            }
            case 2: {
                FilterSortView.TabView tabView = (FilterSortView.TabView) target;
                super.onInitializeAccessibilityNodeInfo(view, info);
                TextView textView = tabView.g;
                // A label with empty or null text leaves the default content description in place.
                if (textView != null && !TextUtils.isEmpty(textView.getText())) {
                    info.setContentDescription(tabView.g.getText());
                }
                info.unwrap().setSelected(view.isSelected());
                // A selected tab is reported not clickable and loses its click action. An
                // unselected one is clickable and gets a state description from a string resource.
                if (view.isSelected()) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityActionCompat.ACTION_CLICK);
                    return;
                } else {
                    info.setClickable(true);
                    info.setStateDescription(tabView.getContext().getResources().getString(2131951647));
                    return;
                }
            }
            case 3: {
                FilterSortView2.TabView tabView = (FilterSortView2.TabView) target;
                super.onInitializeAccessibilityNodeInfo(view, info);
                // Unlike kind 2, this tab uses the activated state rather than the selected one,
                // and its label is the android.R.id.text1 child.
                info.unwrap().setSelected(view.isActivated());
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                if (textView != null && !TextUtils.isEmpty(textView.getText())) {
                    info.setContentDescription(textView.getText());
                }
                if (view.isActivated()) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityActionCompat.ACTION_CLICK);
                    return;
                } else {
                    info.setClickable(true);
                    info.setStateDescription(tabView.getContext().getResources().getString(2131951647));
                    return;
                }
            }
            case 4: {
                CheckableImageButton cimg = (CheckableImageButton) target;
                super.onInitializeAccessibilityNodeInfo(view, info);
                // Checkable comes from the k field and checked from the j field, the same field
                // kind 4 puts on events.
                info.setCheckable(cimg.k);
                info.setChecked(cimg.j);
                return;
            }
            case 5:
                super.onInitializeAccessibilityNodeInfo(view, info);
                // Only checkability is changed here, taken from the D field.
                info.setCheckable(((NavigationMenuItemView) target).D);
                return;
            case 6: {
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.setClassName(ScrollRefreshView.class.getName());
                ScrollRefreshView scrollView = (ScrollRefreshView) target;
                PageAdapter adapter = scrollView.adapter;
                info.setScrollable(adapter != null && adapter.getCount() > 1);
                // Forward (4096) and backward (8192) are offered only in the directions the view
                // can scroll now; performAccessibilityAction for kind 6 carries them out.
                if (scrollView.canScrollHorizontally(1)) {
                    info.addAction(4096);
                }
                if (scrollView.canScrollHorizontally(-1)) {
                    info.addAction(8192);
                    return;
                }
                return;
            }
            case 7: {
                com.google.android.material.datepicker.k_2 picker = (com.google.android.material.datepicker.k_2) target;
                super.onInitializeAccessibilityNodeInfo(view, info);
                // Visibility 0 is View.VISIBLE; the hint is one of two string resources, chosen by
                // whether picker.r is shown.
                String description = ((picker.r.getVisibility() == 0) ? picker.getString(2131952466) : picker.getString(2131952464));
                info.unwrap().setHintText(description);
                return;
            }
            case 8: {
                GalleryPreference helper = (GalleryPreference) target;
                super.onInitializeAccessibilityNodeInfo(view, info);
                View sliderView = helper.u1;
                // While the slider view is visible the node reports as a SeekBar with a zero-width
                // space as its role description; otherwise the class from super stays.
                if (sliderView != null && sliderView.getVisibility() == 0) {
                    info.setClassName(SeekBar.class.getName());
                    info.unwrap().getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", "\u200b");
                }
                info.setContentDescription(helper.x1);
                // All three actions are added every time; performAccessibilityAction for kind 8
                // acts on the two scroll actions and leaves set-progress to super.
                info.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                info.addAction(AccessibilityActionCompat.ACTION_SET_PROGRESS);
                return;
            }
            case 10: {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) target;
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.setCheckable(checkBoxPreference.l());
                // Kinds 10 and 11 both report android.widget.Switch, take checkability from l()
                // and the checked state from e1, and use the preference's toString() as content
                // description.
                info.setClassName("android.widget.Switch");
                info.setChecked(checkBoxPreference.e1);
                info.setContentDescription(checkBoxPreference.toString());
                return;
            }
            case 11: {
                SwitchPreference switchPreference = (SwitchPreference) target;
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.setCheckable(switchPreference.l());
                info.setClassName("android.widget.Switch");
                info.setChecked(switchPreference.e1);
                info.setContentDescription(switchPreference.toString());
                return;
            }
            case 12: {
                StretchableWidgetPreference sp = (StretchableWidgetPreference) target;
                super.onInitializeAccessibilityNodeInfo(view, info);
                int string;
                // o1 picks between the same two string resources that kind 16 uses for expanded
                // and collapsed, and also gives the checked state.
                if (sp.o1) {
                    string = 2131952294;
                } else {
                    string = 2131952293;
                }
                info.setStateDescription(sp.g.getString(string));
                info.setCheckable(true);
                info.setChecked(sp.o1);
                return;
            }
            case 13: {
                ScrollingTabContainerView.TabView tabView = (ScrollingTabContainerView.TabView) target;
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.unwrap().setSelected(view.isSelected());
                if (view.isSelected()) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityActionCompat.ACTION_CLICK);
                    return;
                } else {
                    info.setClickable(true);
                    info.setStateDescription(tabView.getContext().getResources().getString(2131951647));
                    return;
                }
            }
            case 14: {
                RecyclerItemDelegate itemDelegate = (RecyclerItemDelegate) target;
                // Calls the wrapped delegate rather than super. It then passes the position from
                // RecyclerView.W(view) to the adapter when that adapter implements
                // AccessibleAdapter, and does nothing more otherwise.
                itemDelegate.delegate.onInitializeAccessibilityNodeInfo(view, info);
                RecyclerView recyclerView = itemDelegate.recyclerView;
                recyclerView.getClass();
                int position = RecyclerView.W(view);
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter instanceof AccessibleAdapter) {
                    ((AccessibleAdapter) adapter).onInitializeItemAccessibility(position);
                    return;
                }
                return;
            }
            case 15: {
                CheckedTextView check = (CheckedTextView) target;
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.setCheckable(true);
                info.setChecked(check.isChecked());
                String textContent = check.getText().toString();
                if (!TextUtils.isEmpty(textContent)) {
                    info.setContentDescription(textContent);
                }
                // A click action is added only while unchecked; when checked the node keeps
                // whatever actions super gave.
                if (!check.isChecked()) {
                    info.addAction(AccessibilityActionCompat.ACTION_CLICK);
                    return;
                }
                return;
            }
            case 16: {
                ExpandableItemHolder holder = (ExpandableItemHolder) target;
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.setClickable(true);
                ListEntry entry = holder.entry;
                // A holder with no entry yields null, which TextUtils.isEmpty treats as empty, so
                // no description is set.
                String textContent = entry != null ? entry.title.toString() : null;
                if (!TextUtils.isEmpty(textContent)) {
                    info.setContentDescription(textContent);
                }
                // Expandable and collapsed gets the 2131952293 resource. Expanded gets 2131952294.
                // Not expandable and not expanded gets no state description.
                if (!holder.expandable || holder.expanded) {
                    if (holder.expanded) {
                        info.setStateDescription(view.getContext().getResources().getString(2131952294));
                        return;
                    }
                    return;
                }
                info.setStateDescription(view.getContext().getResources().getString(2131952293));
                return;
            }
        }
        super.onInitializeAccessibilityNodeInfo(view, info);
        return;
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup viewGroup, View view, AccessibilityEvent event) {
        switch (kind) {
            case 17: {
                ContainerView containerView = (ContainerView) target;
                // 32768 is TYPE_VIEW_ACCESSIBILITY_FOCUSED; the child that took focus is stored on
                // the container's host. The result of super is returned either way, so the event
                // still goes up the tree.
                if (event.getEventType() == 32768) {
                    containerView.host.accessibilityFocusedView = view;
                }
                return super.onRequestSendAccessibilityEvent(viewGroup, view, event);
            }
        }
        return super.onRequestSendAccessibilityEvent(viewGroup, view, event);
    }

    public boolean performAccessibilityAction(View view, int action, Bundle args) {
        switch (kind) {
            case 6: {
                ScrollRefreshView helper = (ScrollRefreshView) this.target;
                // The page moves only when super does not handle the action: forward if
                // canScrollHorizontally(1), backward if canScrollHorizontally(-1), one page at a
                // time. On page 2 a backward action goes to page 1. An action neither handled nor
                // possible returns false.
                boolean result = super.performAccessibilityAction(view, action, args);
                
                if (!result) {
                    if (action != 4096) {
                        if (action == 8192 && helper.canScrollHorizontally(-1)) {
                            helper.setCurrentItem(helper.currentItem - 1);
                            return true;
                        }
                    } else if (helper.canScrollHorizontally(1)) {
                        helper.setCurrentItem(helper.currentItem + 1);
                        return true;
                    }
                    return false;
                }
                return true;
            }
            case 8: {
                GalleryPreference helper = (GalleryPreference) this.target;
                // Unlike kind 6, either scroll action returns true even when the pager is null or
                // cannot move. Backward stops at page 0. Forward stops at the last page, so with 3
                // items on page 2 nothing changes.
                boolean result = super.performAccessibilityAction(view, action, args);
                
                if (!result) {
                    if (action == 8192) {
                        androidx.viewpager2.widget.ViewPager2 viewPager = helper.t1;
                        if (viewPager != null && viewPager.getCurrentItem() > 0) {
                            helper.t1.setCurrentItem(helper.t1.getCurrentItem() - 1);
                        }
                        return true;
                    } else if (action == 4096) {
                        androidx.viewpager2.widget.ViewPager2 viewPager2 = helper.t1;
                        if (viewPager2 != null && viewPager2.getAdapter() != null) {
                            int itemCount = helper.t1.getAdapter().getItemCount();
                            if (itemCount > 0 && helper.t1.getCurrentItem() < itemCount - 1) {
                                helper.t1.setCurrentItem(helper.t1.getCurrentItem() + 1);
                            }
                        }
                        return true;
                    }
                    return false;
                }
                return true;
            }
            case 14: {
                RecyclerItemDelegate itemDelegate = (RecyclerItemDelegate) this.target;
                // Actions go to the wrapped delegate only, bypassing super, to match how kind 14
                // fills its node info.
                return itemDelegate.delegate.performAccessibilityAction(view, action, args);
            }
        }
        // Every kind other than 6, 8 and 14 gets the default action handling.
        return super.performAccessibilityAction(view, action, args);
    }

}
