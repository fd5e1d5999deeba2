/*
 * Character span that sets the paint's alpha (0–255) to a fixed value each time the covered text
 * is drawn; a null paint is skipped.
 */
package app.tasks;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public final class AlphaSpan extends CharacterStyle implements UpdateAppearance {
    public final int alpha;

    public AlphaSpan(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        if (textPaint != null) {
            textPaint.setAlpha(this.alpha);
        }
    }
}
