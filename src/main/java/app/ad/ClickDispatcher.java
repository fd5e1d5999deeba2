/*
 * Handles view clicks with behaviour chosen by an integer id given at construction. Only id 0 does
 * anything: it cancels a BottomSheetDialog that is cancelable, showing and set to cancel on
 * outside touches. Any other id ignores the click.
 */
package app.ad;

import android.content.res.TypedArray;
import android.os.Message;
import android.view.View;






public final class ClickDispatcher implements View.OnClickListener {
    public final int $r8$classId;
    public final Object target;

    public ClickDispatcher(Object obj, int classId) {
        this.$r8$classId = classId;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int position = 0;
        Message message = null;
        Object obj = this.target;
        switch (this.$r8$classId) {
            case 0:
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) obj;
                if (bottomSheetDialog.cancelable && bottomSheetDialog.isShowing()) {
                    // Reads the theme's windowCloseOnTouchOutside once, defaulting to true, and
                    // caches it in canceledOnTouchOutside. It then sets touchOutsideSet so later
                    // clicks skip the lookup, and recycles the TypedArray after the read.
                    if (!bottomSheetDialog.touchOutsideSet) {
                        TypedArray typedArrayObtainStyledAttributes = bottomSheetDialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                        bottomSheetDialog.canceledOnTouchOutside = typedArrayObtainStyledAttributes.getBoolean(0, true);
                        typedArrayObtainStyledAttributes.recycle();
                        bottomSheetDialog.touchOutsideSet = true;
                    }
                    if (bottomSheetDialog.canceledOnTouchOutside) {
                        bottomSheetDialog.cancel();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
