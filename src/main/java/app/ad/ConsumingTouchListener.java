/*
 * Answers touch events using only the id passed at construction. Ids 0 and 1 report every event as
 * consumed, any other id reports none, and neither the view nor the event is ever examined.
 */
package app.ad;

import android.view.MotionEvent;
import android.view.View;

import com.mi.appfinder.ui.globalsearch.zeroPage.game.SubChannelTabView;

public final class ConsumingTouchListener implements View.OnTouchListener {
    public final int $r8$classId;

    public ConsumingTouchListener(int classId) {
        this.$r8$classId = classId;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean consumed;
        switch (this.$r8$classId) {
            case 0:
                int state = BottomSheetDialog.DEFAULT_VALUE;
                consumed = true;
                break;
            case 1:
                consumed = true;
                break;
            // Every other id, negative ones included, lands here and leaves the event unconsumed.
            default:
                int index = SubChannelTabView.INITIAL_INDEX;
                consumed = false;
                break;
        }
        return consumed;
    }
}
