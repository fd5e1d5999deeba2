// Stand-in for CameraX's screen flash view (camera-view is not served): a view whose alpha the
// flash animation drives.
package camera;

import android.content.Context;
import android.view.View;

public class FlashOverlayView extends View {
    public FlashOverlayView(Context context) {
        super(context);
    }
}
