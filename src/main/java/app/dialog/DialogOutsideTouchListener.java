/*
 * Decides whether a touch lands inside a dialog's content area, and sends touches outside it, as a
 * copy, to the dialog's own touch handling. The bounds are recomputed on each touch from the
 * stored window offset plus the content view's current position and size.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogOutsideTouchListener implements View.OnTouchListener {

  public final Dialog dialog;
  public final int left;
  public final int top;

  public DialogOutsideTouchListener(Dialog dialog, Rect initialDialogRect) {
    this.dialog = dialog;
    this.left = initialDialogRect.left;
    this.top = initialDialogRect.top;
    ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    View content = view.findViewById(android.R.id.content);
    // Example: a stored left of 100 and a content left of 20 with width 300 give an inside span of
    // x from 120 to 420.
    int left = this.left + content.getLeft();
    int right = left + content.getWidth();
    int top = this.top + content.getTop();
    int bottom = top + content.getHeight();
    RectF contentRect = new RectF(left, top, right, bottom);

    if (contentRect.contains(event.getX(), event.getY())) {
      // The event was inside the dialog
      return false;
    }

    // Pass the event to the Dialog for handling
    MotionEvent copy = MotionEvent.obtain(event);
    // Only the lift is relabelled as outside, and the copy is recycled after dispatch.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      copy.setAction(MotionEvent.ACTION_OUTSIDE);
    }
    view.performClick();
    boolean handled = dialog.onTouchEvent(copy);
    copy.recycle();
    return handled;
  }
}
