// Stand-in for miuix's sliding button (the miuix UI library, which no registry serves): a plain
// checkable button.
package miuix.slidingwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SlidingButton extends CheckBox {
    public SlidingButton(Context context) {
        super(context);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
