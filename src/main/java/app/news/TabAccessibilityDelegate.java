/*
 * Fills in accessibility node info for one item, with the owner type and behaviour chosen by mode.
 * Modes 0 and 1 treat owner as a SlidingTabLayout and mark the node selected when its position is
 * the current page or tab. Any other mode treats owner as a DropDownPopup and describes the row as
 * a radio button. Each branch casts owner without checking, so the owner must match the mode, or a
 * ClassCastException follows.
 */
package app.news;

import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewpager2.widget.ViewPager2;

import com.mi.appfinder.ui.globalsearch.zeroPage.news.SlidingTabLayout;

import adapter.DropDownAdapter;

import pager.ScrollRefreshView;

import popup.DropDownPopup;

import miuix.androidbasewidget.widget.CheckedTextView;

public final class TabAccessibilityDelegate extends View.AccessibilityDelegate {
    /**
     * 0 compares with the pager's current item and 1 with currentTab; any other value takes the
     * drop-down row path.
     */
    public final int mode;
    public final Object owner;
    /**
     * Index of the tab or adapter row that this delegate describes.
     */
    public final int position;

    public TabAccessibilityDelegate(int position, int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }

    @Override // android.view.View.AccessibilityDelegate
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
        // z starts true and is cleared when the position differs, so it ends up as the selected
        // flag.
        boolean z = true;
        switch (this.mode) {
            case 0:
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                SlidingTabLayout slidingTabLayout = (SlidingTabLayout) this.owner;
                ScrollRefreshView scrollRefreshView = slidingTabLayout.viewPager;
                boolean isSelected = false;
                // ScrollRefreshView takes priority, and viewPager2 is read only when it is null;
                // with neither pager the node is unselected. Example: viewPager null, viewPager2
                // on item 2 and position 2 give selected true.
                if (scrollRefreshView != null) {
                    if (scrollRefreshView.getCurrentItem() != this.position) {
                        z = false;
                    }
                    isSelected = z;
                } else {
                    ViewPager2 viewPager22 = slidingTabLayout.viewPager2;
                    if (viewPager22 != null) {
                        if (viewPager22.getCurrentItem() != this.position) {
                            z = false;
                        }
                        isSelected = z;
                    }
                }
                accessibilityNodeInfo.setSelected(isSelected);
                return;
            case 1:
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                int currentTab = ((SlidingTabLayout) this.owner).currentTab;
                if (this.position != currentTab) {
                    z = false;
                }
                accessibilityNodeInfo.setSelected(z);
                return;
            default:
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                // Title, summary and radio button are looked up by platform ids; each may be
                // absent and is then handled as null.
                CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.title);
                CheckedTextView checkedTextView2 = (CheckedTextView) view.findViewById(android.R.id.summary);
                AppCompatRadioButton appCompatRadioButton = (AppCompatRadioButton) view.findViewById(android.R.id.checkbox);
                // Reported as a RadioButton so accessibility services announce a checkable choice.
                accessibilityNodeInfo.setClassName(RadioButton.class.getName());
                accessibilityNodeInfo.setClickable(true);
                accessibilityNodeInfo.setCheckable(true);
                // An activated radio button marks the current choice: it is reported checked and
                // loses its click action. Every other row stays clickable and unchecked.
                if (appCompatRadioButton == null || !appCompatRadioButton.isActivated()) {
                    accessibilityNodeInfo.setChecked(false);
                } else {
                    accessibilityNodeInfo.setClickable(false);
                    accessibilityNodeInfo.setChecked(true);
                    accessibilityNodeInfo.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                }
                String charSequence = checkedTextView != null ? checkedTextView.getText().toString() : null;
                String charSequence2 = checkedTextView2 != null ? checkedTextView2.getText().toString() : null;
                // The description joins title and summary with a space and is set only when at
                // least one is non-empty.
                if (!TextUtils.isEmpty(charSequence) || !TextUtils.isEmpty(charSequence2)) {
                    accessibilityNodeInfo.setContentDescription(charSequence + " " + charSequence2);
                }
                DropDownPopup popup = (DropDownPopup) this.owner;
                ArrayAdapter arrayAdapter = popup.adapter;
                // When the adapter is a DropDownAdapter with useItemAsDescription, the item's
                // toString at this position replaces that description.
                if ((arrayAdapter instanceof DropDownAdapter) && ((DropDownAdapter) arrayAdapter).useItemAsDescription) {
                    accessibilityNodeInfo.setContentDescription(arrayAdapter.getItem(this.position).toString());
                }
                ArrayAdapter arrayAdapter2 = popup.adapter;
                return;
        }
    }
}
