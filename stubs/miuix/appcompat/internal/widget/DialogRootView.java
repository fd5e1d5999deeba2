// Stand-in for miuix's DialogRootView (the miuix UI library, which no registry serves): the root
// view of a miuix dialog. g is raised while a configuration change is handled, and h says that a
// layout may be requested at once on the view's own thread.
package miuix.appcompat.internal.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DialogRootView extends FrameLayout {
    public boolean g;
    public boolean h;

    public DialogRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
