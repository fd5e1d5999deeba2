// Stand-in for miuix's ActionBarContainer (the miuix UI library, which no registry serves): the container that holds the action bar views.
package miuix.appcompat.internal.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ActionBarContainer extends FrameLayout {
    public ActionBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
