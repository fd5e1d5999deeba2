/*
 * Touch listener for a popup's list that marks the row under a finger-down as pressed. When the
 * gesture ends, it schedules clearing of the pressed state on every child. Kind 0 serves a
 * DropdownPopup and other kinds a ListPopup. pressedPos carries the pressed row from one event to
 * the next. onTouch always returns false, so the list still receives and handles every event
 * itself.
 */
package app.popup;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.listpopup.ListPopup;

public final class ListTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object owner;
    /**
     * Child index relative to the first visible row, not an adapter position; -1 means no row is
     * pressed.
     */
    public int pressedPos;

    public ListTouchListener(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
        this.pressedPos = -1;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                DropdownPopup dropdownPopup = (DropdownPopup) this.owner;
                // Yields -1 when the point hits no row, which leaves a finger-down without effect.
                int position = dropdownPopup.listView.pointToPosition(x, y);
                int action = motionEvent.getAction();
                // 0 is ACTION_DOWN.
                if (action == 0) {
                    if (position != -1) {
                        // getChildAt counts only visible rows, so the position is rebased.
                        // Position 12 with first visible 10 becomes child 2.
                        int firstVisiblePosition = position - dropdownPopup.listView.getFirstVisiblePosition();
                        int i = this.pressedPos;
                        if (firstVisiblePosition != i) {
                            // Unpresses the previously pressed row first so only one row looks
                            // pressed at a time.
                            if (i != -1) {
                                View childAt = dropdownPopup.listView.getChildAt(i);
                                if (childAt != null) {
                                    childAt.setPressed(false);
                                }
                            }
                            dropdownPopup.listView.getChildAt(firstVisiblePosition).setPressed(true);
                            this.pressedPos = firstVisiblePosition;
                        }
                    }
                } else if (action == 1 || action == 3 || action == 6) {
                    this.pressedPos = -1;
                    // Clearing waits for the system pressed-state duration, so the pressed look
                    // stays briefly. The task clears all children of the touched view, not just
                    // the recorded row.
                    dropdownPopup.listView.postDelayed(new PressResetTask(view, 0), ViewConfiguration.getPressedStateDuration());
                }
                break;
            default:
                // Same logic as kind 0, run against a ListPopup's list.
                int x2 = (int) motionEvent.getX();
                int y2 = (int) motionEvent.getY();
                ListPopup listPopup = (ListPopup) this.owner;
                int position2 = listPopup.listView.pointToPosition(x2, y2);
                int action2 = motionEvent.getAction();
                if (action2 == 0) {
                    if (position2 != -1) {
                        int firstVisiblePosition2 = position2 - listPopup.listView.getFirstVisiblePosition();
                        int i2 = this.pressedPos;
                        if (firstVisiblePosition2 != i2) {
                            if (i2 != -1) {
                                View childAt2 = listPopup.listView.getChildAt(i2);
                                if (childAt2 != null) {
                                    childAt2.setPressed(false);
                                }
                            }
                            listPopup.listView.getChildAt(firstVisiblePosition2).setPressed(true);
                            this.pressedPos = firstVisiblePosition2;
                        }
                    }
                } else if (action2 == 1 || action2 == 3 || action2 == 6) {
                    this.pressedPos = -1;
                    // Kind 1 only changes the log tag the reset task uses on error.
                    listPopup.listView.postDelayed(new PressResetTask(view, 1), ViewConfiguration.getPressedStateDuration());
                }
                break;
        }
        return false;
    }
}
