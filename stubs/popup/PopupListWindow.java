// Stand-in for miuix's list popup window (miuix is not served): whether it is modal, and showing it.
package popup;

import android.content.Context;
import android.widget.ListPopupWindow;

public class PopupListWindow extends ListPopupWindow {
    public boolean modal;

    public PopupListWindow(Context context) {
        super(context);
    }
}
