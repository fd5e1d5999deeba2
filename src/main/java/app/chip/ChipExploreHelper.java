/*
 * Exposes a chip to accessibility services as two virtual items: id 0 for the chip body and id 1
 * for the close icon. Hit testing, the visible-item list, node population, click handling and
 * keyboard focus all key off these two ids, so they must stay consistent across the methods. Node
 * text and state are read from the chip at the moment each node is filled.
 */
package app.chip;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import app.accessibility.NodeAction;
import app.accessibility.NodeInfo;
import app.explore.VirtualViewHelper;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public final class ChipExploreHelper extends VirtualViewHelper {
    public final Chip chip;

    public ChipExploreHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }

    @Override
    public final int getVirtualViewAt(float x, float y) {
        Rect rect = Chip.C;
        Chip chip = this.chip;
        // Returns 1 only when chip.d() holds and the point lies inside the rect from Chip.a(chip);
        // every other point maps to the body item 0.
        return (chip.d() && Chip.a(chip).contains(x, y)) ? 1 : 0;
    }

    @Override
    public final void getVisibleVirtualViews(ArrayList virtualViewIds) {
        // The body item is always listed. Item 1 is added only when the chip's drawable shows a
        // close icon and an OnClickListener is stored in chip.n, so the close item is never listed
        // without a listener.
        virtualViewIds.add(0);
        Rect rect = Chip.C;
        Chip chip = this.chip;
        if (chip.d()) {
            ChipDrawable chipDrawable = chip.k;
            if ((chipDrawable != null && chipDrawable.closeIconVisible) && chip.n != null) {
                virtualViewIds.add(1);
            }
        }
    }

    @Override
    public final boolean onPerformActionForVirtualView(int virtualViewId, int action) {
        boolean handled = true;
        // 16 is AccessibilityNodeInfo.ACTION_CLICK; every other action is reported as unhandled.
        if (action != 16) {
            return false;
        }
        Chip chip = this.chip;
        if (virtualViewId == 0) {
            return chip.performClick();
        }
        if (virtualViewId != 1) {
            return false;
        }
        // For the close item the click sound plays before the listener runs. The result is false
        // when no listener is set, yet the chip.y branch below still runs.
        chip.playSoundEffect(0);
        View.OnClickListener onClickListener = chip.n;
        if (onClickListener != null) {
            onClickListener.onClick(chip);
        } else {
            handled = false;
        }
        if (chip.y) {
            chip.x.o(1, 1);
        }
        return handled;
    }

    @Override
    public final void onPopulateNodeForHost(NodeInfo node) {
        Chip chip = this.chip;
        node.setCheckable(chip.e());
        node.setClickable(chip.isClickable());
        node.setClassName(chip.getAccessibilityClassName());
        CharSequence text = chip.getText();
        AccessibilityNodeInfo info = node.info;
        info.setText(text);
    }

    @Override
    public final void onPopulateNodeForVirtualView(int virtualViewId, NodeInfo node) {
        AccessibilityNodeInfo accessibilityNodeInfo = node.info;
        if (virtualViewId == 1) {
            Chip chip = this.chip;
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            if (closeIconContentDescription != null) {
                node.setContentDescription(closeIconContentDescription);
            } else {
                CharSequence text = chip.getText();
                // With no close-icon description, a string resource formatted with the chip text
                // is trimmed and used; empty text is passed as "".
                node.setContentDescription(chip.getContext().getString(2131952427, TextUtils.isEmpty(text) ? "" : text).trim());
            }
            accessibilityNodeInfo.setBoundsInParent(Chip.b(chip));
            node.addAction(NodeAction.CLICK);
            accessibilityNodeInfo.setEnabled(chip.isEnabled());
            return;
        }
        // Any id other than 1 gets an empty description and the static Chip.C bounds.
        node.setContentDescription("");
        accessibilityNodeInfo.setBoundsInParent(Chip.C);
    }

    @Override
    public final void onVirtualViewKeyboardFocusChanged(int virtualViewId, boolean hasFocus) {
        if (virtualViewId == 1) {
            Chip chip = this.chip;
            // Stores the focus flag on the chip and refreshes its drawable state so the chip can
            // redraw for the new focus.
            chip.s = hasFocus;
            chip.refreshDrawableState();
        }
    }
}
