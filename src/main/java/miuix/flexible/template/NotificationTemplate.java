/*
 * Assigns fixed cell layout params to a notification cell's child views by view id, using one
 * table when getLevel() is 1 and another for every other level. The static block fills both tables
 * once. getLayoutParams picks the table and falls back to the child's own params.
 * onAddAuxiliaryViews adds two extra children, 2131429052 and 2131429053, before
 * onPreBuildViewTree applies gravity, margin and priority from the chosen entry to each child.
 */
package miuix.flexible.template;

import cell.HyperCellLayoutParams;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.onetrack.MathUtils;

public class NotificationTemplate extends AbstractMarkTemplate {

    private final static SparseArray<HyperCellLayoutParams> NORMAL_PARAMS = new SparseArray<>();
    private final static SparseArray<HyperCellLayoutParams> LARGE_PARAMS;

    static {
        // Put order sets the level-1 priorities: 2131427578 0, 2131429052 1, 2131427585 2,
        // 2131427586 3, 2131429053 4, 2131427572 5, 2131427574 6, and 7 for the entry given to
        // copyAndPut.
        int priority = 0;
        HyperCellLayoutParams headViewLayoutParams = generateLayoutParams(1, 0, 0, Gravity.TOP, priority++);
        headViewLayoutParams.setOffsets(0, 0, 16);
        NORMAL_PARAMS.put(2131427578, headViewLayoutParams);
        NORMAL_PARAMS.put(2131429052, generateLayoutParams(2, 0, 1,  Gravity.NO_GRAVITY, priority++));
        HyperCellLayoutParams subtitleViewLayoutParams = generateLayoutParams(3, 0, 0, Gravity.CENTER_VERTICAL, priority++);
        subtitleViewLayoutParams.setOffsets(0, 0, 0);
        NORMAL_PARAMS.put(2131427585, subtitleViewLayoutParams);
        HyperCellLayoutParams discriptionViewLayoutParams = generateLayoutParams(3, 0, 0, Gravity.CENTER_VERTICAL, priority++);
        discriptionViewLayoutParams.setOffsets(8, 0, 0);
        discriptionViewLayoutParams.layoutMode = 1;
        NORMAL_PARAMS.put(2131427586, discriptionViewLayoutParams);

        // This is the only entry whose second argument is 1. Its LARGE_PARAMS counterpart passes
        // 0.
        NORMAL_PARAMS.put(2131429053, generateLayoutParams(3, 1, 0, Gravity.NO_GRAVITY, priority++));

        // 2131427572 gets the same settings as 2131427586 above, one priority step later.
        discriptionViewLayoutParams = generateLayoutParams(3, 0, 0, Gravity.CENTER_VERTICAL, priority++);
        discriptionViewLayoutParams.setOffsets(8, 0, 0);
        discriptionViewLayoutParams.layoutMode = 1;
        NORMAL_PARAMS.put(2131427572, discriptionViewLayoutParams);

        HyperCellLayoutParams summaryViewLayoutParams = generateLayoutParams(2, 0, 0, Gravity.NO_GRAVITY, priority++);
        summaryViewLayoutParams.setOffsets(0, 10, 0);
        NORMAL_PARAMS.put(2131427574, summaryViewLayoutParams);

        HyperCellLayoutParams nextViewLayoutParams = generateLayoutParams(1, 0, 0, Gravity.CENTER, priority++);
        nextViewLayoutParams.setOffsets(10, 0, 0);
        // Every one of the eight keys from copyAndPut is put again below, so each LARGE_PARAMS
        // value comes from this block's own calls.
        LARGE_PARAMS = MathUtils.copyAndPut(NORMAL_PARAMS, 2131427576, nextViewLayoutParams);
        // The explicit priorities swap two pairs against NORMAL_PARAMS: 2131429052 and 2131427578
        // become 0 and 1 instead of 1 and 0, and 2131427574 and 2131427572 become 5 and 6 instead
        // of 6 and 5.
        LARGE_PARAMS.put(2131429052, generateLayoutParams(2,  0, 1, Gravity.NO_GRAVITY, 0));

        // At this level 2131427578 changes from TOP to CENTER_VERTICAL and its first argument from
        // 1 to 3, keeping offsets (0, 0, 16).
        headViewLayoutParams = generateLayoutParams(3, 0, 0, Gravity.CENTER_VERTICAL, 1);
        headViewLayoutParams.setOffsets(0, 0, 16);

        LARGE_PARAMS.put(2131427578, headViewLayoutParams);
        subtitleViewLayoutParams = generateLayoutParams(3, 0, 0, Gravity.CENTER_VERTICAL, 2);
        subtitleViewLayoutParams.setOffsets(0, 0, 0);
        LARGE_PARAMS.put(2131427585, subtitleViewLayoutParams);
        discriptionViewLayoutParams = generateLayoutParams(2, 0, 0, Gravity.CENTER_VERTICAL, 3);
        discriptionViewLayoutParams.setOffsets(0, 4, 0);
        discriptionViewLayoutParams.layoutMode = 1;
        LARGE_PARAMS.put(2131427586, discriptionViewLayoutParams);

        LARGE_PARAMS.put(2131429053,
                generateLayoutParams(2, 0, 0, Gravity.NO_GRAVITY, 4));

        summaryViewLayoutParams = generateLayoutParams( 2, 0, 0,
                        Gravity.NO_GRAVITY, 5);
        summaryViewLayoutParams.setOffsets(0, 10, 0);
        LARGE_PARAMS.put(2131427574, summaryViewLayoutParams);

        discriptionViewLayoutParams = generateLayoutParams(2, 0, 0, Gravity.NO_GRAVITY, 6);
        discriptionViewLayoutParams.setOffsets(0, 4, 0);
        discriptionViewLayoutParams.layoutMode = 1;
        LARGE_PARAMS.put(2131427572, discriptionViewLayoutParams);

        nextViewLayoutParams = generateLayoutParams(1, 0, 0,
                Gravity.CENTER, 7);
        nextViewLayoutParams.setOffsets(10, 0, 0);
        LARGE_PARAMS.put(2131427576, nextViewLayoutParams);
    }

    @Override
    public HyperCellLayoutParams getLayoutParams(View childView) {
        HyperCellLayoutParams childViewAutoLp = getChildViewLayoutParamsSafe(childView);
        int viewId = childViewAutoLp.viewId;
        HyperCellLayoutParams autoLp = getLevel() == 1 ? NORMAL_PARAMS.get(viewId) : LARGE_PARAMS.get(viewId);
        if (autoLp != null) {
            return autoLp;
        }
        return childViewAutoLp;
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup cellContainer) {
        super.onAddAuxiliaryViews(cellContainer);
        // Both auxiliary views pass the extra arguments -1 and 0, and both ids have entries in
        // each table.
        addAuxiliaryView(cellContainer, mContext, 2131429052, -1, 0);
        addAuxiliaryView(cellContainer, mContext, 2131429053, -1, 0);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup cellContainer) {
        super.onPreBuildViewTree(cellContainer);

        int childCount = cellContainer.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = cellContainer.getChildAt(i);
            HyperCellLayoutParams childViewAutoLp = getChildViewLayoutParamsSafe(child);
            // For an id in neither table, autoLp and childViewAutoLp are one object, so the
            // setters receive it twice.
            HyperCellLayoutParams autoLp = getLayoutParams(child);
            setGravity(childViewAutoLp, autoLp);
            setMargin(childViewAutoLp, autoLp);
            setPriority(childViewAutoLp, autoLp);
        }
    }

}
