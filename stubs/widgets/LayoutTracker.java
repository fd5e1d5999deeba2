// Stand-in for a miuix layout-tracking view helper (miuix is not served): its state and the layout value
// computed from its view.
package widgets;

import android.view.View;

public class LayoutTracker {
    public final View view;
    public int state;
    public int layoutValue;

    public LayoutTracker(View view) {
        this.view = view;
    }

    public void setState(int state) {
        this.state = state;
        view.requestLayout();
    }

    public int computeLayoutValue() {
        return view.getHeight();
    }

    public void setLayoutValue(int value) {
        layoutValue = value;
    }
}
