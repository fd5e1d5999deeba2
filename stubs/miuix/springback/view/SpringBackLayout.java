// Stand-in for miuix's SpringBackLayout (the miuix UI library, which no registry serves): a layout
// that lets its scrolling child over-scroll and spring back; here a plain frame.
package miuix.springback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SpringBackLayout extends FrameLayout {
    public SpringBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether over-scrolling springs back; a plain frame has no over-scroll, so it is only kept. */
    public boolean springBackEnabled = true;

    public void setSpringBackEnable(boolean enable) {
        springBackEnabled = enable;
    }
}
