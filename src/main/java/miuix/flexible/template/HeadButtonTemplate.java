/*
 * Assigns fixed cell layout params to a cell's child views by view id, using one table when
 * getLevel() is 1 and another for every other level. The static block fills both tables once per
 * class load. getLayoutParams picks the table and falls back to the child's own params for
 * unlisted ids. onAddAuxiliaryViews inserts the 2131429052 child, and onPreBuildViewTree then
 * applies gravity, margin and priority from the chosen entry to every child.
 */
package miuix.flexible.template;

import cell.HyperCellLayoutParams;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.onetrack.MathUtils;

public class HeadButtonTemplate extends AbstractMarkTemplate {

    private static final SparseArray<HyperCellLayoutParams> NORMAL_PARAMS = new SparseArray<>();
    /**
     * Both tables are static, so every instance hands out the same HyperCellLayoutParams objects;
     * this one serves any level other than 1.
     */
    private static final SparseArray<HyperCellLayoutParams> LARGE_PARAMS;

    static {
        // The counter gives NORMAL_PARAMS entries priorities in put order: 0 for 2131427578 up to
        // 5 for 2131427584, and 6 for the entry passed to copyAndPut.
        int priority = 0;
        HyperCellLayoutParams headViewLayoutParams = generateLayoutParams(1, 0, 0, Gravity.CENTER_VERTICAL, priority++);
        headViewLayoutParams.setOffsets(0, 0, 16);
        NORMAL_PARAMS.put(2131427578, headViewLayoutParams);
        NORMAL_PARAMS.put(2131429052, generateLayoutParams(2, 0, 1, Gravity.CENTER_VERTICAL, priority++));
        HyperCellLayoutParams subtitleViewLayoutParams = generateLayoutParams(3, 0, 0, Gravity.CENTER_VERTICAL, priority++);
        subtitleViewLayoutParams.setOffsets(0, 0, 0);
        NORMAL_PARAMS.put(2131427585, subtitleViewLayoutParams);
        HyperCellLayoutParams discriptionViewLayoutParams = generateLayoutParams(3, 0, 0, Gravity.CENTER_VERTICAL, priority++);
        discriptionViewLayoutParams.setOffsets(8, 0, 0);
        discriptionViewLayoutParams.layoutMode = 1;
        NORMAL_PARAMS.put(2131427586, discriptionViewLayoutParams);
        HyperCellLayoutParams summaryViewLayoutParams = generateLayoutParams(2, 0, 0, Gravity.NO_GRAVITY, priority++);
        summaryViewLayoutParams.setOffsets(0, 10, 0);
        NORMAL_PARAMS.put(2131427574, summaryViewLayoutParams);
        HyperCellLayoutParams nextViewLayoutParams = generateLayoutParams(1, 0, 0,
                Gravity.CENTER_VERTICAL | Gravity.END, priority++);
        nextViewLayoutParams.setOffsets(10, 0, 0);
        NORMAL_PARAMS.put(2131427584, nextViewLayoutParams);

        HyperCellLayoutParams imageViewLayoutParams = generateLayoutParams(1, 0, 0, Gravity.CENTER_VERTICAL | Gravity.END, priority++);
        imageViewLayoutParams.setOffsets(10, 0, 0);
        // The puts that follow give each of the seven keys from copyAndPut a new value, so none of
        // the objects passed in stays in LARGE_PARAMS.
        LARGE_PARAMS = MathUtils.copyAndPut(NORMAL_PARAMS, 2131427576, imageViewLayoutParams);
        // From here the priorities are explicit. 2131429052 takes 0 and 2131427578 takes 1, the
        // reverse of their NORMAL_PARAMS order, while 2131427585 through 2131427576 keep 2 to 6.
        LARGE_PARAMS.put(2131429052, generateLayoutParams(2,  0, 1, Gravity.CENTER_VERTICAL, 0));
        headViewLayoutParams = generateLayoutParams(3, 0, 0, Gravity.CENTER_VERTICAL, 1);
        headViewLayoutParams.setOffsets(0, 0, 16);
        LARGE_PARAMS.put(2131427578, headViewLayoutParams);
        subtitleViewLayoutParams = generateLayoutParams(3, 0, 0, Gravity.CENTER_VERTICAL, 2);
        subtitleViewLayoutParams.setOffsets(0, 0, 0);
        LARGE_PARAMS.put(2131427585, subtitleViewLayoutParams);
        discriptionViewLayoutParams = generateLayoutParams(2, 0, 0, Gravity.NO_GRAVITY, 3);
        discriptionViewLayoutParams.setOffsets(0, 4, 0);
        discriptionViewLayoutParams.layoutMode = 1;
        LARGE_PARAMS.put(2131427586, discriptionViewLayoutParams);

        summaryViewLayoutParams = generateLayoutParams(2, 0, 0, Gravity.NO_GRAVITY, 4);
        summaryViewLayoutParams.setOffsets(0, 10, 0);
        LARGE_PARAMS.put(2131427574, summaryViewLayoutParams);

        nextViewLayoutParams = generateLayoutParams(2, 0, 0,
                Gravity.NO_GRAVITY, 5);
        nextViewLayoutParams.setOffsets(0, 10, 0);
        LARGE_PARAMS.put(2131427584, nextViewLayoutParams);

        imageViewLayoutParams = generateLayoutParams(1, 0, 0,
                Gravity.CENTER_VERTICAL | Gravity.END, 6);
        imageViewLayoutParams.setOffsets(10, 0, 0);
        LARGE_PARAMS.put(2131427576, imageViewLayoutParams);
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
        // The superclass adds its auxiliary views first, then this adds the view with id
        // 2131429052, which has an entry in both tables.
        addAuxiliaryView(cellContainer, mContext, 2131429052);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup cellContainer) {
        super.onPreBuildViewTree(cellContainer);

        int childCount = cellContainer.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = cellContainer.getChildAt(i);
            HyperCellLayoutParams childViewAutoLp = getChildViewLayoutParamsSafe(child);
            // For a child whose id is in neither table, autoLp is the same object as
            // childViewAutoLp, so the three setters get that one object twice.
            HyperCellLayoutParams autoLp = getLayoutParams(child);
            setGravity(childViewAutoLp, autoLp);
            setMargin(childViewAutoLp, autoLp);
            setPriority(childViewAutoLp, autoLp);
        }
    }

}
