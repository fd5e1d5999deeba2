// Stand-in for miuix's spinner dropdown (miuix is not served): a list popup under its spinner, as wide as
// the spinner.
package popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class SpinnerDropdownPopup extends PopupListWindow {
    public final View spinnerView;
    public final Rect visibleRect = new Rect();

    public SpinnerDropdownPopup(Context context, View spinnerView) {
        super(context);
        this.spinnerView = spinnerView;
        setAnchorView(spinnerView);
    }

    public void computeContentWidth() {
        setContentWidth(spinnerView.getWidth());
    }
}
