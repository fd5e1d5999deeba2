/*
 * Mutable per-frame record of one background group: its rectangle, corner bits and fill choices.
 */
package app.delegate;

import android.graphics.RectF;

public final class GroupBounds {
    public boolean anyChecked;
    public RectF bounds;
    public int cornerFlags;
    public boolean useFillColor;
}
