// RecyclerView's LinearSmoothScroller under the renamed name the result pages' layout manager uses
// (recyclerview is served; this name is not in it): position holds the position to scroll to.
package androidx.recyclerview.widget;

import android.content.Context;

public class PositionedSmoothScroller extends LinearSmoothScroller {
    public int position = -1;

    public PositionedSmoothScroller(Context context) {
        super(context);
    }
}
