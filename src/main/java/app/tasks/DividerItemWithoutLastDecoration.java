/*
 * RecyclerView decoration that takes the theme's list divider and draws it after each attached
 * child except the last. getItemOffsets reserves room for the divider on items, and onDraw paints
 * into that room, aligned to each child's decorated edge and following its translation. A missing
 * theme drawable disables both, leaving no offset and no drawing.
 */
package app.tasks;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class DividerItemWithoutLastDecoration extends RecyclerView.ItemDecoration {
    public static final int[] LIST_DIVIDER_ATTRS = {android.R.attr.listDivider};
    /**
     * Scratch rectangle reused for every child on each draw and filled by
     * getDecoratedBoundsWithMargins.
     */
    public final Rect bounds = new Rect();
    public Drawable divider;
    public final int orientation;

    public DividerItemWithoutLastDecoration(Context context) {
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(LIST_DIVIDER_ATTRS);
        Drawable drawable = typedArrayObtainStyledAttributes.getDrawable(0);
        this.divider = drawable;
        if (drawable == null) {
            Log.w("DividerItemWithoutLast", "@android:attr/listDivider was not set in the theme used for this DividerItemWithoutLastDecoration. Please set that attribute all call setDrawable()");
        }
        typedArrayObtainStyledAttributes.recycle();
        // Set to 1 here, which getItemOffsets and onDraw treat as a vertical list with dividers
        // under items.
        this.orientation = 1;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        if (this.divider == null) {
            rect.set(0, 0, 0, 0);
            return;
        }
        if (this.orientation == 1) {
            // Adds the divider's intrinsic height below the item, the same strip onDraw later
            // fills.
            rect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        } else {
            rect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        int paddingLeft;
        int width;
        int paddingTop;
        int height;
        if (recyclerView.getLayoutManager() == null || this.divider == null) {
            return;
        }
        int dividerOrientation = this.orientation;
        Rect rect = this.bounds;
        int index = 0;
        if (dividerOrientation != 1) {
            canvas.save();
            if (recyclerView.getClipToPadding()) {
                paddingTop = recyclerView.getPaddingTop();
                height = recyclerView.getHeight() - recyclerView.getPaddingBottom();
                canvas.clipRect(recyclerView.getPaddingLeft(), paddingTop, recyclerView.getWidth() - recyclerView.getPaddingRight(), height);
            } else {
                paddingTop = 0;
                height = recyclerView.getHeight();
            }
            // The last child gets no divider.
            int childCount = recyclerView.getChildCount() - 1;
            while (index < childCount) {
                View childAt = recyclerView.getChildAt(index);
                recyclerView.getLayoutManager().getDecoratedBoundsWithMargins(childAt, rect);
                int dividerRight = Math.round(childAt.getTranslationX()) + rect.right;
                this.divider.setBounds(dividerRight - this.divider.getIntrinsicWidth(), paddingTop, dividerRight, height);
                this.divider.draw(canvas);
                index++;
            }
            canvas.restore();
            return;
        }
        canvas.save();
        // With clipToPadding the canvas is clipped to the padded area and dividers span only
        // between the side paddings; otherwise they span the full width.
        if (recyclerView.getClipToPadding()) {
            paddingLeft = recyclerView.getPaddingLeft();
            width = recyclerView.getWidth() - recyclerView.getPaddingRight();
            canvas.clipRect(paddingLeft, recyclerView.getPaddingTop(), width, recyclerView.getHeight() - recyclerView.getPaddingBottom());
        } else {
            paddingLeft = 0;
            width = recyclerView.getWidth();
        }
        // getChildCount counts attached views, not adapter items, so the skipped one is the last
        // child currently laid out: with 5 children, dividers go under indices 0 to 3, and with 0
        // or 1 children none are drawn.
        int childCount2 = recyclerView.getChildCount() - 1;
        while (index < childCount2) {
            View childAt2 = recyclerView.getChildAt(index);
            recyclerView.getDecoratedBoundsWithMargins(childAt2, rect);
            // The bottom is the decorated bottom plus the rounded translationY, so dividers move
            // with animating items; for example, bottom 300, translationY 12.4 and height 2 give a
            // divider from 310 to 312.
            int dividerBottom = rect.bottom + Math.round(childAt2.getTranslationY());
            this.divider.setBounds(paddingLeft, dividerBottom - this.divider.getIntrinsicHeight(), width, dividerBottom);
            this.divider.draw(canvas);
            index++;
        }
        // Restores the canvas saved before clipping, so the clip does not affect later drawing.
        canvas.restore();
    }
}
