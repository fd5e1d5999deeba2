// RecyclerView's LinearSmoothScroller under the renamed name the result pages' layout manager uses
// (recyclerview is served; this name is not in it): a holds the position to scroll to.
package androidx.recyclerview.widget;

import android.content.Context;

public class G_2 extends LinearSmoothScroller {
    public int a = -1;

    public G_2(Context context) {
        super(context);
    }
}
