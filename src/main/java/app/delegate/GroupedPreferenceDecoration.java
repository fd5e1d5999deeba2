/*
 * Draws rounded backgrounds behind runs of preference rows in a RecyclerView and gives those rows
 * horizontal insets and spacing between groups. getItemOffsets decides, row by row, whether a row
 * takes insets. onDraw first walks the attached children and builds one GroupBounds per group from
 * each row's group position type. It then paints each group that has positive height, using either
 * the theme background drawable or the selected/normal fill colors. updateGroupTop and
 * updateGroupBottom write the edges of the shared currentGroup, and snap to neighboring children
 * while the row's Z0_3 group is listed in the adapter's animatingGroups.
 */
package app.delegate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import miuix.preference.RadioButtonPreference;
import miuix.preference.RadioButtonPreferenceCategory;
import miuix.preference.RadioSetPreferenceCategory;
import preference.GroupPreferenceAdapter;
import app.theme.ThemeUtils;
import util.CoroutineUtils;

public final class GroupedPreferenceDecoration extends RecyclerView.ItemDecoration {

    /**
     * Set while the item animator runs; the first onDraw after the animator stops clears the
     * adapter's animatingGroups and resets this flag.
     */
    public boolean wasAnimating;
    /**
     * Shared fill paint; every drawPath call in onDraw sets its color first, so colors set in the
     * constructor or loadBackground only last until then.
     */
    public final Paint paint;
    /**
     * Reused for each group's rounded rectangle and reset before each use.
     */
    public final Path path;
    /**
     * Set by loadBackground; while it is null, groups that would use it are not painted.
     */
    public Drawable background;
    public final PreferenceFragment owner;
    /**
     * Fill colors for radio groups outside card style: selectedColor when the group's anyChecked
     * is true, normalColor otherwise.
     */
    public int selectedColor;
    public int normalColor;
    public int cornerRadius;
    /**
     * Layout-relative insets; in RTL the end inset becomes the left edge and the start inset the
     * right edge.
     */
    public int startInset;
    public int endInset;
    /**
     * findNeighborEdge's forward search returns -1 for a view whose top is at or below this value.
     */
    public int topLimit;
    /**
     * GroupBounds built during the current onDraw; cleared at the start of every frame.
     */
    public final ArrayList groups;
    /**
     * Group the measure loop is extending; set to null when a group closes so the next row starts
     * a new one. updateGroupTop and updateGroupBottom write into it, so it must be non-null when
     * they run.
     */
    public GroupBounds currentGroup;
    /**
     * Gap between groups, added to a closing row's bottom offset and used to offset snapped edges
     * during animation.
     */
    public int groupSpacing;

    /**
     * Order matters: updatePaintColor sets a theme color first, then loadStyleAttributes may
     * replace it through loadBackground when card style is on.
     */
    public GroupedPreferenceDecoration(PreferenceFragment owner, Context context) {
        this.owner = owner;
        this.paint = new Paint(1);
        this.path = new Path();
        this.startInset = 0;
        this.endInset = 0;
        this.groups = new ArrayList();
        this.paint.setAntiAlias(true);
        updatePaintColor();
        loadStyleAttributes(context);
        Paint tempPaint = new Paint();
        tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        tempPaint.setColor(ThemeUtils.resolveColor(2130968939, context));
        tempPaint.setAntiAlias(true);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        PreferenceFragment owner = this.owner;
        // No offsets at all when decoration is disabled or the mode is -1; onDraw uses the same
        // gate, so offsets and backgrounds switch together.
        if (owner.decorationDisabled || -1 == owner.decorationMode) {
            return;
        }
        int childAdapterPosition = RecyclerView.W(view);
        Preference preference = owner.adapter.getItem(childAdapterPosition);
        // Rows without a preference item keep zero offsets.
        if (preference == null) {
            return;
        }
        PreferenceGroup group = preference.Z0_3;
        // Radio rows always get group insets, regardless of card style, and return before the
        // last-item rule below. A row counts as a radio row when its Z0_3 is a
        // RadioSetPreferenceCategory, when it is a non-group row whose Z0_3 is a
        // RadioButtonPreferenceCategory, or when it is a RadioButtonPreference itself.
        if (group instanceof RadioSetPreferenceCategory || (!(preference instanceof PreferenceGroup) && (group instanceof RadioButtonPreferenceCategory)) || (preference instanceof RadioButtonPreference)) {
            applyGroupInsets(outRect, preference, childAdapterPosition, parent);
            return;
        }
        // In card style, non-group rows get insets unless they are BackgroundAware and
        // drawsBackground() returns false; PreferenceGroup rows never do.
        if (owner.cardStyleEnabled) {
            boolean isEnabled = true;
            if (!(preference instanceof PreferenceGroup)) {
                if (preference instanceof BackgroundAware) {
                    isEnabled = ((BackgroundAware) preference).drawsBackground();
                }
            } else {
                isEnabled = false;
            }
            if (isEnabled) {
                applyGroupInsets(outRect, preference, childAdapterPosition, parent);
            }
        }
        // The last adapter item gets no bottom offset, which also drops any groupSpacing
        // applyGroupInsets added; e.g. with 10 items, position 9 gives nextPosition 10, equal to
        // getItemCount().
        int nextPosition = childAdapterPosition + 1;
        if (parent.getAdapter() != null && parent.getAdapter().getItemCount() == nextPosition) {
            outRect.bottom = 0;
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent) {
        parent.getAdapter();
        PreferenceFragment owner = this.owner;
        if (owner.decorationDisabled || -1 == owner.decorationMode) {
            return;
        }
        // Every GroupBounds drawn below is built in this frame from the currently attached
        // children.
        this.groups.clear();

        int childCount = parent.getChildCount();
        int leftMargin;
        int rightMargin;
        // Converts start/end insets to absolute left/right edges shared by all groups. Example,
        // LTR: width 1080, startInset 48, endInset 32 and padding 0 give left 48 and right 1048.
        if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            leftMargin = endInset + owner.extraHorizontalPadding;
            rightMargin = parent.getWidth() - startInset - owner.extraHorizontalPadding;
        } else {
            leftMargin = startInset + owner.extraHorizontalPadding;
            rightMargin = parent.getWidth() - endInset - owner.extraHorizontalPadding;
        }

        // Counts the groups closed so far this frame and indexes the GroupBounds the next rows
        // extend.
        int groupCount = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            int adapterPosition = RecyclerView.W(childView);
            Preference preference = owner.adapter.getItem(adapterPosition);
            if (preference == null) {
                continue;
            }
            // Group position type from the adapter. As the code below uses it, 1 opens and closes
            // a group in one row, 2 opens a group, 3 extends it, and 4 extends and closes it.
            int groupPosition = owner.adapter.positionInfos[adapterPosition].groupPositionType;
            // Keeps extending the open group at index groupCount. Otherwise a fresh entry is
            // appended with all-zero bounds, no corner bits and no fill color.
            if (groupCount < groups.size()) {
                if (currentGroup == null) {
                    currentGroup = (GroupBounds) groups.get(groupCount);
                }
            } else {
                currentGroup = new GroupBounds();
                currentGroup.bounds = new RectF();
                currentGroup.cornerFlags = 0;
                currentGroup.useFillColor = false;
                currentGroup.anyChecked = false;
                groups.add(currentGroup);
            }

            boolean isRadioButton = preference instanceof RadioButtonPreference;
            if (!isRadioButton && !(preference.Z0_3 instanceof RadioSetPreferenceCategory)) {
                // --- Standard preference group logic ---
                boolean shouldDrawGroup;
                // Same background rule as getItemOffsets. A skipped row still leaves the entry
                // allocated above; later rows reuse it, and it is drawn only if they give it
                // height.
                if (!owner.cardStyleEnabled || preference instanceof PreferenceGroup) {
                    shouldDrawGroup = false;
                } else if (preference instanceof BackgroundAware) {
                    shouldDrawGroup = ((BackgroundAware) preference).drawsBackground();
                } else {
                    shouldDrawGroup = true;
                }
                if (!shouldDrawGroup) {
                    continue;
                }
                // Rows directly under a PreferenceScreen are drawn as single-row groups.
                if (preference.Z0_3 instanceof PreferenceScreen) {
                    groupPosition = 1;
                }
                // A first item directly followed by a group is closed on its own, like a single item.
                boolean closesAlone = groupPosition == 1;
                // An opening row whose next visible child holds a PreferenceGroup closes at once.
                // If the row is the last visible child, nextPreference stays null and the group
                // stays open.
                if (groupPosition == 2) {
                    Preference nextPreference = null;
                    if (i + 1 < childCount) {
                        int nextAdapterPosition = RecyclerView.W(parent.getChildAt(i + 1));
                        GroupPreferenceAdapter adapter = owner.adapter;
                        if (adapter != null) {
                            nextPreference = adapter.getItem(nextAdapterPosition);
                        }
                    }
                    closesAlone = nextPreference instanceof PreferenceGroup;
                }
                // Sets the top edge first, then the bottom. Only a position-1 row also gets bit 4,
                // so a position-2 row closed early keeps square bottom corners.
                if (closesAlone) {
                    currentGroup.cornerFlags |= 1;
                    updateGroupTop(parent, preference, childView, adapterPosition, i);
                    if (groupPosition == 1) {
                        currentGroup.cornerFlags |= 4;
                    }
                    updateGroupBottom(parent, preference, childView, i, childCount);
                    currentGroup = null;
                } else {
                    // Otherwise the row opens a group (2), grows it (3), or grows and closes it
                    // (4).
                    if (groupPosition == 2) {
                        currentGroup.cornerFlags |= 1;
                        updateGroupTop(parent, preference, childView, adapterPosition, i);
                    }
                    if (groupPosition == 4 || groupPosition == 3) {
                        currentGroup.cornerFlags |= 2;
                        // The bottom only ever grows here. If the opening row has scrolled out of
                        // view, top stays at the initial 0, so the group runs from the list's top
                        // edge.
                        if (currentGroup.bounds.bottom < childView.getY() + childView.getHeight()) {
                            currentGroup.bounds.bottom = childView.getY() + childView.getHeight();
                        }
                    }
                    if (currentGroup != null && groupPosition == 4) {
                        currentGroup.cornerFlags |= 4;
                        updateGroupBottom(parent, preference, childView, i, childCount);
                        RectF bounds = currentGroup.bounds;
                        // If updateGroupBottom left the bottom at or above the top, the top falls
                        // back to this row's Y.
                        if (bounds.bottom <= bounds.top) {
                            bounds.top = childView.getY();
                        }
                        currentGroup = null;
                    } else {
                        continue;
                    }
                }
                // Only closed groups advance groupCount; position-3 rows and still-open position-2
                // rows leave through the continue above.
                groupCount++;
            } else {
                // --- Radio button group logic ---
                PreferenceGroup parentGroup = preference.Z0_3;
                boolean isRadioCategory = parentGroup instanceof RadioSetPreferenceCategory;

                // Positions 1 and 2 open a radio group with rounded top corners and mark it for
                // fill-color painting. The top is measured only when Z0_3 is non-null.
                if (groupPosition == 1 || groupPosition == 2) {
                    currentGroup.cornerFlags |= 1;
                    currentGroup.useFillColor = true;
                    if (parentGroup != null) {
                        updateGroupTop(parent, preference, childView, adapterPosition, i);
                    }
                }
                if (groupPosition == 4 || groupPosition == 3) {
                    currentGroup.useFillColor = true;
                    currentGroup.cornerFlags |= 2;
                    if (currentGroup.bounds.bottom < childView.getY() + childView.getHeight()) {
                        currentGroup.bounds.bottom = childView.getY() + childView.getHeight();
                    }
                }
                if (currentGroup != null) {
                    // Inside a RadioSetPreferenceCategory, anyChecked is recomputed by scanning
                    // indices 0 to f1.size() - 1 through getPreference for a RadioButtonPreference
                    // whose e1 is true, stopping at the first. For a bare RadioButtonPreference it
                    // takes this row's e1, so the last such row before the group closes decides.
                    if (preference.Z0_3 instanceof RadioSetPreferenceCategory) {
                        currentGroup.anyChecked = false;
                        RadioSetPreferenceCategory category = (RadioSetPreferenceCategory) preference.Z0_3;
                        int radioChildCount = category.f1.size();
                        for (int j = 0; j < radioChildCount; j++) {
                            Preference child = category.getPreference(j);
                            if (child instanceof RadioButtonPreference && ((RadioButtonPreference) child).e1) {
                                currentGroup.anyChecked = true;
                                break;
                            }
                        }
                    } else if (isRadioButton) {
                        currentGroup.anyChecked = ((RadioButtonPreference) preference).e1;
                    }
                }
                // Positions 1 and 4 close the radio group: they set its bottom, round its bottom
                // corners and leave the next row to start a new group.
                if (groupPosition == 1 || groupPosition == 4) {
                    updateGroupBottom(parent, preference, childView, i, childCount);
                    if (i + 1 < childCount) {
                        int nextAdapterPosition = RecyclerView.W(parent.getChildAt(i + 1));
                        boolean nextIsRadioSet = owner.adapter.getItem(nextAdapterPosition) instanceof RadioSetPreferenceCategory;
                    }
                    currentGroup.cornerFlags |= 4;
                    currentGroup = null;
                    groupCount++;
                }
            }
        } // End of for loop (measure phase)


        // --- Drawing phase ---
        for (int i = 0; i < groups.size(); i++) {
            GroupBounds group = (GroupBounds) groups.get(i);
            RectF bounds = group.bounds;
            float top = bounds.top;
            float bottom = bounds.bottom;
            RectF rectangle = new RectF();
            rectangle.set(leftMargin, top, rightMargin, bottom);

            // Groups with no height, such as one allocated for a skipped row, are not drawn.
            if (bottom - top <= 0.0f) {
                continue;
            }

            int cornerFlag = group.cornerFlags;
            boolean hasCornerBottom = (cornerFlag & 4) != 0;
            boolean hasCornerTop = (cornerFlag & 1) != 0;

            // Bit 1 rounds the top corners and bit 4 the bottom ones. For example, cornerRadius 24
            // with only bit 1 gives radii {24,24,24,24,0,0,0,0}, in addRoundRect's top-left,
            // top-right, bottom-right, bottom-left x/y order.
            float topRadius = hasCornerTop ? cornerRadius : 0f;
            float bottomRadius = hasCornerBottom ? cornerRadius : 0f;
            float[] r = new float[]{topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius};

            path.reset();
            path.addRoundRect(rectangle, r, Path.Direction.CW);

            // Card style, or any group not marked for fill color, uses the background drawable. A
            // ColorDrawable is painted straight into the path; any other drawable is drawn into an
            // offscreen layer clipped to the path and sized to the group rectangle. With no
            // background, nothing is painted.
            if (!group.useFillColor || owner.cardStyleEnabled) {
                Drawable backgroundToDraw = background;
                if (backgroundToDraw != null) {
                    if (backgroundToDraw instanceof ColorDrawable) {
                        paint.setColor(((ColorDrawable) backgroundToDraw).getColor());
                        canvas.drawPath(path, paint);
                    } else {
                        int saveCount = canvas.saveLayerAlpha(rectangle, 255);
                        canvas.clipPath(path);
                        backgroundToDraw.mutate().setBounds(new Rect((int) rectangle.left, (int) rectangle.top, (int) rectangle.right, (int) rectangle.bottom));
                        backgroundToDraw.mutate().draw(canvas);
                        canvas.restoreToCount(saveCount);
                    }
                }
            } else {
                // Radio groups outside card style are filled with selectedColor when anyChecked is
                // true, otherwise normalColor.
                paint.setColor(group.anyChecked ? selectedColor : normalColor);
                canvas.drawPath(path, paint);
            }
        }

        // When the item animator finishes, animatingGroups is cleared once, so updateGroupTop and
        // updateGroupBottom stop snapping to neighbors on later frames.
        RecyclerView.ItemAnimator itemAnimator = parent.getItemAnimator();
        if (itemAnimator != null) {
            if (itemAnimator.isRunning()) {
                this.wasAnimating = true;
            } else if (this.wasAnimating) {
                ArrayList list = owner.adapter.animatingGroups;
                if (!list.isEmpty()) {
                    list.clear();
                }
                this.wasAnimating = false;
            }
        }
    }

    /**
     * Assigns currentGroup's bottom for the row at child index childIndex; unlike the growth steps
     * in onDraw, it overwrites rather than keeping the larger value. Normally the bottom is the
     * row's Y plus height: Y 400 and height 120 give 520. While the row's Z0_3 is in
     * animatingGroups and a following child with an adapter item exists, the bottom snaps to that
     * child's Y minus groupSpacing, e.g. 600 - 24 = 576. A null Z0_3 or view leaves the bottom
     * untouched.
     */
    public final void updateGroupBottom(RecyclerView recyclerView, Preference preference, View childView, int childIndex, int childCount) {
        float findNeighborBottom;
        Preference preference2;
        boolean canAddBottom = false;
        if (preference.Z0_3 == null || childView == null) {
            return;
        }
        // Y of the nearest non-null child after childIndex, or -1 when there is none or the row's
        // top is at or below topLimit.
        findNeighborBottom = findNeighborEdge(recyclerView, childView, childIndex, childCount, true);
        PreferenceFragment owner = this.owner;
        ArrayList list = owner.adapter.animatingGroups;

        if (list.contains(preference.Z0_3)) {
            if (findNeighborBottom != -1) {
                int index = childIndex + 1;
                preference2 = null;
                if (index < childCount) {
                    int childAdapterPosition = RecyclerView.W(recyclerView.getChildAt(index));
                    GroupPreferenceAdapter adapter = owner.adapter;
                    if (adapter != null) {
                        preference2 = adapter.getItem(childAdapterPosition);
                    }
                }
                // Snaps only when the next visible child has an adapter item; otherwise the bottom
                // falls back to the row's own bottom.
                canAddBottom = preference2 != null;
                if (canAddBottom) {
                    GroupBounds group = currentGroup;
                    float baseBottom = findNeighborBottom - groupSpacing;
                    group.bounds.bottom = baseBottom;
                } else {
                    GroupBounds group = currentGroup;
                    float baseBottom = childView.getY() + childView.getHeight();
                    group.bounds.bottom = baseBottom;
                }
            } else {
                GroupBounds group = currentGroup;
                float baseBottom = childView.getY() + childView.getHeight();
                group.bounds.bottom = baseBottom;
            }
        } else {
            GroupBounds group = currentGroup;
            float baseBottom = childView.getY() + childView.getHeight();
            group.bounds.bottom = baseBottom;
        }
    }

    /**
     * Sets currentGroup's top for the row, then grows its bottom to at least the row's bottom.
     * Outside animation, the top is the row's Y. While Z0_3 is in animatingGroups, the top snaps
     * to the bottom of the nearest earlier child. groupSpacing is added when the adapter item just
     * before this one is not a PreferenceGroup; e.g. an earlier bottom of 300 and spacing 24 give
     * 324, or 300 with no gap. The top falls back to the row's Y when no earlier child exists or
     * that child has no item.
     */
    public final void updateGroupTop(RecyclerView recyclerView, Preference preference, View childView, int adapterPosition, int childIndex) {
        boolean hasPrevPrescreen = false;
        if (preference.Z0_3 == null) {
            // With Z0_3 null, only the top is set and the bottom is not grown.
            currentGroup.bounds.top = childView.getY();
            return;
        }
        PreferenceFragment owner = this.owner;
        ArrayList list = owner.adapter.animatingGroups;
        Preference parentPreference = preference.Z0_3;
        if (list.contains(parentPreference)) {
            // Looks at the previous adapter position, not the previous visible child; a missing
            // item there also counts as not a PreferenceGroup.
            int index = adapterPosition - 1;
            if (index >= 0) {
                GroupPreferenceAdapter adapter = owner.adapter;
                if (!((adapter != null ? adapter.getItem(index) : null) instanceof PreferenceGroup)) {
                    hasPrevPrescreen = true;
                }
            }
            // Bottom of the nearest earlier non-null child, scanning child indices from childIndex
            // - 1 down to 0, or -1 if there is none.
            float neighborBoundTop = findNeighborEdge(recyclerView, childView, childIndex, 0, false);
            int index2 = childIndex - 1;
            Preference preference3 = null;
            if (index2 >= 0) {
                int childAdapterPosition2 = RecyclerView.W(recyclerView.getChildAt(index2));
                GroupPreferenceAdapter adapter = owner.adapter;
                if (adapter != null) {
                    preference3 = adapter.getItem(childAdapterPosition2);
                }
            }
            if (preference3 == null) {
                currentGroup.bounds.top = childView.getY();
            } else if (hasPrevPrescreen) {
                if (neighborBoundTop == -1) {
                    currentGroup.bounds.top = childView.getY();
                } else {
                    GroupBounds group = currentGroup;
                    float newTop2 = neighborBoundTop + groupSpacing;
                    group.bounds.top = newTop2;
                }
            } else if (neighborBoundTop == -1) {
                GroupBounds group = currentGroup;
                float newTop3 = childView.getY();
                group.bounds.top = newTop3;
            } else {
                currentGroup.bounds.top = neighborBoundTop;
            }
        } else {
            GroupBounds group = currentGroup;
            float newTop4 = childView.getY();
            group.bounds.top = newTop4;
        }
        if (currentGroup.bounds.bottom < childView.getY() + childView.getHeight()) {
            GroupBounds group = currentGroup;
            float newBottom = childView.getY() + childView.getHeight();
            group.bounds.bottom = newBottom;
        }
    }

    /**
     * Returns an edge of a neighboring child as an int, or -1. Forward (forSearch true): the third
     * argument is the start child index and the fourth the exclusive end. It returns the Y of the
     * first non-null child after the start, or -1 if view is null or its top is at or below
     * topLimit. Backward: it scans from one before the start index down to the fourth argument and
     * returns that child's Y plus height. Example: Y 180.6 and height 120 give 180 + 120 = 300.
     */
    public final int findNeighborEdge(RecyclerView recyclerView, View view, int childCount, int viewPos, boolean forSearch) {
        if (forSearch) {
            if (view == null || view.getTop() >= topLimit) {
                return -1;
            }
            while (++childCount < viewPos) {
                View child = recyclerView.getChildAt(childCount);
                if (child != null) {
                    return (int) child.getY();
                }
            }
        } else {
            for (int i3 = childCount - 1; i3 >= viewPos; i3--) {
                View child2 = recyclerView.getChildAt(i3);
                if (child2 != null) {
                    return ((int) child2.getY()) + child2.getHeight();
                }
            }
        }
        return -1;
    }

    /**
     * Loads sizes and colors from resources and theme attributes into the fields used for offsets
     * and drawing. The background drawable is loaded only if the owner's cardStyleEnabled is
     * already true at this point.
     */
    public final void loadStyleAttributes(Context context) {
        context.getResources().getDimensionPixelSize(2131166620);
        context.getResources().getDimensionPixelSize(2131166617);
        ThemeUtils.resolveDimension(2130970171, context);
        ThemeUtils.resolveDimension(2130970172, context);
        this.cornerRadius = context.getResources().getDimensionPixelSize(2131166775);
        this.startInset = ThemeUtils.resolveDimension(2130970157, context);
        this.endInset = ThemeUtils.resolveDimension(2130970156, context);
        this.selectedColor = ThemeUtils.resolveColor(2130968938, context);
        this.normalColor = ThemeUtils.resolveColor(2130968939, context);
        this.groupSpacing = context.getResources().getDimensionPixelSize(2131166605);
        if (this.owner.cardStyleEnabled) {
            loadBackground();
        }
    }

    /**
     * Does nothing while the owner has no context. A ColorDrawable background also becomes the
     * paint color at once.
     */
    public final void loadBackground() {
        Context context = this.owner.getContext();
        if (context != null) {
            Drawable drawable = ThemeUtils.resolveDrawable(2130970155, context);
            this.background = drawable;
            if (drawable instanceof ColorDrawable) {
                this.paint.setColor(((ColorDrawable) drawable).getColor());
            }
        }
    }

    /**
     * Sets the row's left and right offsets from the layout-relative insets plus the owner's extra
     * padding, swapped in RTL. Example, LTR: startInset 48, endInset 32 and padding 16 give left
     * 64 and right 48. Rows that close a group (position 1 or 4, or any row directly under a
     * PreferenceScreen) add groupSpacing to the bottom offset; positions 2 and 3 do not.
     */
    public final void applyGroupInsets(Rect outRect, Preference preference, int itemPos, RecyclerView parent) {
        boolean isRtl = CoroutineUtils.isLayoutRtl(parent);
        int startBase = isRtl ? this.endInset : this.startInset;
        int endBase = isRtl ? this.startInset : this.endInset;
        PreferenceFragment owner = this.owner;
        int padding = owner.extraHorizontalPadding;
        outRect.left = startBase + padding;
        outRect.right = endBase + padding;

        int groupPosition = owner.adapter.positionInfos[itemPos].groupPositionType;
        int posToUse = groupPosition;
        if (preference.Z0_3 instanceof PreferenceScreen) {
            posToUse = 1;
        }
        if (posToUse == 1 || posToUse == 4) {
            outRect.bottom += groupSpacing;
        }
    }

    /**
     * Picks between two theme colors: an activity that is not an EdgeToEdgeActivity always gets the first, and an
     * EdgeToEdgeActivity gets it only when h.m() returns true.
     */
    public final void updatePaintColor() {
        Fragment fragment = this.owner;
        // Called from the constructor, so the owner's activity at construction time decides the
        // starting color.
        if (!(fragment.getActivity() instanceof miuix.appcompat.app.EdgeToEdgeActivity) || ((miuix.appcompat.app.EdgeToEdgeActivity) fragment.getActivity()).h.m()) {
            this.paint.setColor(ThemeUtils.resolveColor(2130970173, fragment.getContext()));
        } else {
            this.paint.setColor(ThemeUtils.resolveColor(2130970194, fragment.getContext()));
        }
    }
}
