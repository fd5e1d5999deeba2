// Stand-in for miuix's action sheet anchor holder (miuix is not served): the view a sheet is anchored to.
package anchors;

import android.view.View;

public interface AnchorHost {
    View getAnchorView();
}
