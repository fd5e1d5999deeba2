// Stand-in for miuix's FilterSortView2 (the miuix UI library, which no registry serves): a row of
// filter tabs; here a plain frame whose tabs are plain rows.
package miuix.miuixbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class FilterSortView2 extends FrameLayout {
    public FilterSortView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class TabView extends LinearLayout {
        /** The tab's default text appearance id, read before a tab is touched. */
        public static int o;

        public TabView(Context context) {
            super(context);
        }
    }
}
