// Stand-in for miuix's SearchActionModeView (the miuix UI library, which no registry serves): the
// search bar shown in search action mode; g is its text input.
package miuix.appcompat.internal.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

public class SearchActionModeView extends FrameLayout {
    public View g;

    public SearchActionModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        g = new EditText(context);
        addView(g);
    }
}
