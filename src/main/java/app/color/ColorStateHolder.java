/*
 * Wraps a Paint whose alpha starts at 255 and records the last state set applied; toString prints
 * the color in hex, e.g. color=#ff000000, followed by the state array.
 */
package app.color;

import android.graphics.Paint;

import java.util.Arrays;

public final class ColorStateHolder {
    public final Paint paint;
    public int[] stateSet = null;

    public ColorStateHolder(Paint paint) {
        this.paint = paint;
        paint.setAlpha(255);
    }

    /**
     * Stores the state set, clears the paint color to 0 and reports whether the color was non-zero
     * before.
     */
    public final boolean applyState(int[] stateSet) {
        this.stateSet = stateSet;
        int color = this.paint.getColor();
        this.paint.setColor(0);
        return color != 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("color=#");
        sb.append(Integer.toHexString(this.paint.getColor()));
        sb.append(", state=");
        int[] states = this.stateSet;
        sb.append(states != null ? Arrays.toString(states) : "null");
        sb.append(", colorList=null");
        return sb.toString();
    }
}
