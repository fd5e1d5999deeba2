package app.feed;

import android.view.MotionEvent;
import android.view.View;

import miuix.animation.Folme;

/**
 * Touch listener that plays Folme touch feedback for the captured view.
 *
 * <p>Kinds 0 and 1 animate the captured view's child with id 2131428176; every other kind
 * animates the captured view itself. The touch event is never consumed.
 */
public final class TouchFeedbackListener implements View.OnTouchListener {

  public final int kind;
  public final View target;

  public TouchFeedbackListener(View target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    switch (kind) {
      case 0:
      case 1:
        /* Feedback is played on the child view with id 2131428176. */
        Folme.useAt(target.findViewById(2131428176))
            .touch().onMotionEventEx(view, event);
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // receives it.
        return false;

      // Kind 2 and the default branch behave identically.
      case 2:
        Folme.useAt(target)
            .touch().onMotionEventEx(view, event);
        return false;

      default:
        Folme.useAt(target)
            .touch().onMotionEventEx(view, event);
        return false;
    }
  }
}
