/*
 * Fills accessibility node info for a choice-preference row, so screen readers treat it as a
 * checkbox or a radio button. kind 0 treats the preference as a MultiChoicePreference and any
 * other value as a SingleChoicePreference; the cast throws if the preference is the other type. In
 * both cases the checked state is read from the preference's e1. The content description joins the
 * text of the primary and secondary TextViews.
 */
package app.delegate;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import accessibility.NodeAction;
import accessibility.NodeInfoWrapper;
import compat.AccessibilityDelegateBase;
import miuix.preference.BaseCheckBoxPreference;
import miuix.preference.MultiChoicePreference;
import miuix.preference.SingleChoicePreference;

public final class PreferenceAccessibilityDelegate extends AccessibilityDelegateBase {

    public final int kind;
    public final BaseCheckBoxPreference preference;
    public final View primaryView;
    public final View secondaryView;

    public PreferenceAccessibilityDelegate(BaseCheckBoxPreference preference, View primaryView, View secondaryView, int kind) {
        super();
        this.kind = kind;
        this.preference = preference;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, NodeInfoWrapper info) {
        switch (this.kind) {
            case 0:
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(true);
                info.setCheckable(true);
                info.setChecked(((MultiChoicePreference) this.preference).e1);
                info.setClassName(CheckBox.class.getName());
                StringBuilder contentDesc = new StringBuilder();
                // Multi-choice: only visible TextViews contribute, joined with one space, so
                // "Sync" and "Every hour" give "Sync Every hour". When there is no text, no
                // description is set here.
                if (this.primaryView != null && this.primaryView.getVisibility() == View.VISIBLE && this.primaryView instanceof TextView) {
                    contentDesc.append(((TextView) this.primaryView).getText());
                }
                if (this.secondaryView != null && this.secondaryView.getVisibility() == View.VISIBLE && this.secondaryView instanceof TextView) {
                    if (contentDesc.length() > 0) {
                        contentDesc.append(" ");
                    }
                    contentDesc.append(((TextView) this.secondaryView).getText());
                }
                if (contentDesc.length() > 0) {
                    info.setContentDescription(contentDesc.toString());
                    return;
                }
                return;
            default:
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setCheckable(true);
                SingleChoicePreference singlePref = (SingleChoicePreference) this.preference;
                boolean checked = singlePref.e1;
                info.setChecked(checked);
                StringBuilder contentDesc2 = new StringBuilder();
                View primary = this.primaryView;
                if (primary instanceof TextView) {
                    // Single-choice: both TextViews are marked IMPORTANT_FOR_ACCESSIBILITY_NO (2)
                    // so they are not announced separately. Their text goes into the row's
                    // description whatever their visibility.
                    primary.setImportantForAccessibility(2);
                    contentDesc2.append(((TextView) primary).getText());
                }
                View secondary = this.secondaryView;
                if (secondary instanceof TextView) {
                    secondary.setImportantForAccessibility(2);
                    if (contentDesc2.length() > 0) {
                        contentDesc2.append(" ");
                    }
                    contentDesc2.append(((TextView) secondary).getText());
                }
                if (contentDesc2.length() > 0) {
                    info.setContentDescription(contentDesc2.toString());
                }
                info.setClassName(RadioButton.class.getName());
                // A checked radio row is not clickable and loses its click action, so it is
                // announced without a way to activate it again.
                boolean clickable = !singlePref.e1;
                info.setClickable(clickable);
                if (checked) {
                    info.removeAction(NodeAction.ACTION_CLICK);
                    return;
                }
                return;
        }
    }
}
