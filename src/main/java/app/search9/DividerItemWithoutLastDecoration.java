/*
 * RecyclerView decoration that reserves room after each item and paints a divider drawable, read
 * from the theme, into that room for every attached child except the last. If the theme gives no
 * drawable, no room is reserved and nothing is drawn. The constructor always sets orientation to
 * 1, so getItemOffsets and onDraw take their vertical paths.
 */
package app.search9;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class DividerItemWithoutLastDecoration extends RecyclerView.ItemDecoration {
    /**
     * Single theme attribute looked up in the constructor; the divider is read from index 0.
     */
    public static final int[] ATTRS = {16843284};
    public final Rect mBounds = new Rect();
    public Drawable mDivider;
    public final int mOrientation;

    public DividerItemWithoutLastDecoration(Context context) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(ATTRS);
        this.mDivider = obtainStyledAttributes.getDrawable(0);
        if (this.mDivider == null) {
            Log.w("DividerItemWithoutLast", "@android:attr/listDivider was not set in the theme used for this DividerItemWithoutLastDecoration. Please set that attribute all call setDrawable()");
        }
        // The TypedArray is recycled once the drawable has been read from it, and is not used
        // after this.
        obtainStyledAttributes.recycle();
        this.mOrientation = 1;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // Every item, including the last, gets the divider's intrinsic height below it (or its
        // width to the right when horizontal); for example, a 2px divider adds 2px under each row.
        if (this.mDivider == null) {
            rect.set(0, 0, 0, 0);
        } else if (this.mOrientation == 1) {
            rect.set(0, 0, 0, this.mDivider.getIntrinsicHeight());
        } else {
            rect.set(0, 0, this.mDivider.getIntrinsicWidth(), 0);
        }
    }

    // Draws a divider after every child except the last one
    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        int right;
        int top;
        int bottom;
        int clipLeft;
        int clipRight;
        if (recyclerView.getLayoutManager() != null && this.mDivider != null) {
            // Only attached children are walked, so the child left without a divider is the last
            // visible one, not necessarily the adapter's last item; with 0 or 1 children nothing
            // is drawn.
            int index = 0;
            if (this.mOrientation == 1) {
                int left = 0;
                // save and restore bracket the optional clip, so it does not carry over to later
                // drawing on the same canvas.
                canvas.save();
                // With clipToPadding the divider spans only the padded content width and drawing
                // is clipped to the padded area; otherwise it spans the full width starting at 0.
                if (recyclerView.getClipToPadding()) {
                    left = recyclerView.getPaddingLeft();
                    right = recyclerView.getWidth() - recyclerView.getPaddingRight();
                    canvas.clipRect(left, recyclerView.getPaddingTop(), right, recyclerView.getHeight() - recyclerView.getPaddingBottom());
                } else {
                    right = recyclerView.getWidth();
                }
                int childCount = recyclerView.getChildCount();
                while (index < childCount - 1) {
                    View childAt = recyclerView.getChildAt(index);
                    recyclerView.getDecoratedBoundsWithMargins(childAt, this.mBounds);
                    // Decorated bounds include the room reserved in getItemOffsets, so the divider
                    // fills that gap, and adding translationY keeps it with its item during
                    // animations; for example, bottom 200, translation 0 and height 2 give bounds
                    // 198 to 200.
                    int dividerBottom = Math.round(childAt.getTranslationY()) + this.mBounds.bottom;
                    int dividerTop = dividerBottom - this.mDivider.getIntrinsicHeight();
                    this.mDivider.setBounds(left, dividerTop, right, dividerBottom);
                    this.mDivider.draw(canvas);
                    index++;
                }
                canvas.restore();
                return;
            }
            // The horizontal path mirrors the vertical one: each divider sits against the right
            // edge of the child's decorated bounds and spans either the padded height or the full
            // height.
            canvas.save();
            if (recyclerView.getClipToPadding()) {
                top = recyclerView.getPaddingTop();
                bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
                clipLeft = recyclerView.getPaddingLeft();
                clipRight = recyclerView.getWidth() - recyclerView.getPaddingRight();
                canvas.clipRect(clipLeft, top, clipRight, bottom);
            } else {
                top = 0;
                bottom = recyclerView.getHeight();
                clipRight = recyclerView.getWidth();
                clipLeft = 0;
            }
            int childCount2 = recyclerView.getChildCount();
            while (index < childCount2 - 1) {
                View childAt2 = recyclerView.getChildAt(index);
                recyclerView.getLayoutManager().getDecoratedBoundsWithMargins(childAt2, this.mBounds);
                int dividerRight = Math.round(childAt2.getTranslationX()) + this.mBounds.right;
                int dividerLeft = dividerRight - this.mDivider.getIntrinsicWidth();
                this.mDivider.setBounds(dividerLeft, top, dividerRight, bottom);
                this.mDivider.draw(canvas);
                index++;
            }
            canvas.restore();
        }
    }
}
