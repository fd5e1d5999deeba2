package com.mi.appfinder.ui.drawer.control.state;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * The consent guide's text helpers.
 */
public final class StateGuideController {
    private StateGuideController() {
    }

    /** Keeps the links of a span's text clickable but draws them without an underline. */
    public static final class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
