/*
 * Resolves layout parameters by view id for a mark template's children, using a level-1 table or a
 * table for all other levels. Both tables are filled in the static initializer using the
 * nine-argument generateLayoutParams overload where needed, with no setMargins calls or flags. The
 * pre-build pass resolves each child through getLayoutParams and then runs the gravity, margin and
 * priority helpers on the pair.
 */
package miuix.flexible.template;

import layout.HyperCellLayoutParams;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.onetrack.MathUtils;

public class SummaryMarkTemplate extends AbstractMarkTemplate {
    /**
     * Table for every level other than 1. It is assigned once from putAndCreate, and then every
     * key in it is put explicitly.
     */
    private static final SparseArray<HyperCellLayoutParams> LARGE_PARAMS;
    /**
     * Level-1 table. Because it is declared above the static block, it is created before the block
     * fills it.
     */
    private static final SparseArray<HyperCellLayoutParams> NORMAL_PARAMS = new SparseArray<>();

    /**
     * Falls back to the view's own parameters when the active table has no entry. For example, at
     * level 1 R.id.pause_button maps to the entry built with (3, 0.0f, 1.0f, 17, 3, 0, 10, 0, 0).
     */
    @Override
    public HyperCellLayoutParams getLayoutParams(View view) {
        HyperCellLayoutParams childViewLayoutParams = getChildViewLayoutParamsSafe(view);
        int viewId = childViewLayoutParams.viewId;
        HyperCellLayoutParams templateParams;
        // Only level 1 uses NORMAL_PARAMS. Any other level uses LARGE_PARAMS.
        if (getLevel() == 1) {
            templateParams = NORMAL_PARAMS.get(viewId);
        } else {
            templateParams = LARGE_PARAMS.get(viewId);
        }
        return templateParams != null ? templateParams : childViewLayoutParams;
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup root) {
        // Adds the app icon view after the parent's auxiliary views.
        super.onAddAuxiliaryViews(root);
        AbstractMarkTemplate.addAuxiliaryView(root, this.mContext, R.id.app_icon);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup root) {
        super.onPreBuildViewTree(root);
        // The count is fixed before the loop starts.
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = root.getChildAt(i);
            HyperCellLayoutParams lp = getChildViewLayoutParamsSafe(view);
            // May return the same object as lp, when no table entry matches.
            HyperCellLayoutParams dstParams = getLayoutParams(view);
            setGravity(lp, dstParams);
            setMargin(lp, dstParams);
            setPriority(lp, dstParams);
        }
    }

    static {
        // install_button and summary are built with the same arguments in both tables. The tables
        // differ for app_icon, pause_button and action_button.
        NORMAL_PARAMS.put(R.id.install_button, AbstractMarkTemplate.generateLayoutParams(2, 0.0f, 1.0f, 16, 0));
        NORMAL_PARAMS.put(R.id.summary, AbstractMarkTemplate.generateLayoutParams(2, 0.0f, 0.0f, 0, 1, 0, 10, 0, 0));
        NORMAL_PARAMS.put(R.id.app_icon, AbstractMarkTemplate.generateLayoutParams(3, 0.0f, 0.0f, 0, 2));
        NORMAL_PARAMS.put(R.id.pause_button, AbstractMarkTemplate.generateLayoutParams(3, 0.0f, 1.0f, 17, 3, 0, 10, 0, 0));
        NORMAL_PARAMS.put(R.id.action_button, AbstractMarkTemplate.generateLayoutParams(3, 0.0f, 0.0f, 16, 4, 10, 10, 0, 0));
        // All later puts fix the final LARGE_PARAMS entries for their keys, whatever putAndCreate
        // placed there.
        LARGE_PARAMS = MathUtils.putAndCreate(NORMAL_PARAMS, R.id.diffuse_view, AbstractMarkTemplate.generateLayoutParams(1, 0.0f, 0.0f, 17, 5, 10, 0, 0, 0));
        LARGE_PARAMS.put(R.id.install_button, AbstractMarkTemplate.generateLayoutParams(2, 0.0f, 1.0f, 16, 0));
        LARGE_PARAMS.put(R.id.summary, AbstractMarkTemplate.generateLayoutParams(2, 0.0f, 0.0f, 0, 1, 0, 10, 0, 0));
        LARGE_PARAMS.put(R.id.app_icon, AbstractMarkTemplate.generateLayoutParams(2, 0.0f, 0.0f, 0, 2));
        LARGE_PARAMS.put(R.id.pause_button, AbstractMarkTemplate.generateLayoutParams(2, 0.0f, 0.0f, 0, 3, 0, 10, 0, 0));
        LARGE_PARAMS.put(R.id.action_button, AbstractMarkTemplate.generateLayoutParams(2, 0.0f, 0.0f, 0, 4, 0, 10, 0, 0));
        // SparseArray.put replaces the earlier diffuse_view mapping with this newly built entry,
        // which has the same arguments.
        LARGE_PARAMS.put(R.id.diffuse_view, AbstractMarkTemplate.generateLayoutParams(1, 0.0f, 0.0f, 17, 5, 10, 0, 0, 0));
    }
}
