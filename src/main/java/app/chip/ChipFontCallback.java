/*
 * Reacts to font-loading events for two kinds of target chosen by kind. Kind 0 wraps a Chip and
 * re-applies its text once a typeface arrives, while every other kind wraps a TextMeasureHelper
 * whose owning ChipDrawable is remeasured and redrawn. The target's type must match kind, since
 * each branch casts it directly.
 */
package app.chip;

import android.graphics.Typeface;

import app.text.TextMeasureHelper;
import app.text.TextMeasureOwner;
import app.util4.ViewUtils;

import com.google.android.material.chip.Chip;

public final class ChipFontCallback extends ViewUtils {
    public final int kind;
    public final Object target;

    public ChipFontCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private void refresh(int id) {
    }

    @Override
    public final void setLevel(int zero) {
        switch (this.kind) {
            case 0:
                break;
            default:
                TextMeasureHelper helper = (TextMeasureHelper) this.target;
                // Marks cached text measurements stale before the owner re-measures, so
                // refreshSize sees the new state. When the owner reference yields null, only the
                // flag changes.
                helper.dirty = true;
                TextMeasureOwner owner = (TextMeasureOwner) helper.ownerRef.get();
                if (owner != null) {
                    ((ChipDrawable) owner).refreshSize();
                    ((ChipDrawable) owner).invalidateSelf();
                }
                break;
        }
    }

    @Override
    public final void applyTypeface(Typeface tf, boolean fontResolved) {
        switch (this.kind) {
            case 0:
                Chip chip = (Chip) this.target;
                ChipDrawable chipDrawable = chip.k;
                // Re-sets the text so it is laid out again with the new typeface, then forces
                // layout and redraw. The drawable's text is used when showText is set, otherwise
                // the current text.
                chip.setText(chipDrawable.showText ? chipDrawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // Only an unresolved font triggers remeasurement for helper targets; a resolved
                // one returns without any change.
                if (!fontResolved) {
                    TextMeasureHelper helper = (TextMeasureHelper) this.target;
                    helper.dirty = true;
                    TextMeasureOwner owner = (TextMeasureOwner) helper.ownerRef.get();
                    if (owner != null) {
                        ((ChipDrawable) owner).refreshSize();
                        ((ChipDrawable) owner).invalidateSelf();
                    }
                    return;
                }
                return;
        }
    }
}
