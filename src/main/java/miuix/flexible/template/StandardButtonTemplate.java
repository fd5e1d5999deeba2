/*
 * Resolves layout parameters for the children of a mark template by looking up each child's view
 * id in one of two static tables: one for level 1 and one for every other level. Both tables are
 * filled once, when the class loads. Before the view tree is built, each child's own parameters
 * are paired with the resolved entry and passed to the gravity, margin and priority helpers. The
 * auxiliary-view hook adds an app icon view after the parent class has added its own views.
 */
package miuix.flexible.template;

import layout.HyperCellLayoutParams;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.onetrack.MathUtils;

public class StandardButtonTemplate extends AbstractMarkTemplate {
    /**
     * Table used at any level other than 1. It is assigned exactly once in the static block, from
     * the result of putAndCreate, and then given explicit entries for every key that NORMAL_PARAMS
     * holds plus diffuse_view.
     */
    private static final SparseArray<HyperCellLayoutParams> LARGE_PARAMS;
    /**
     * Table used at level 1. Its field initializer runs before the static block below, because
     * static initializers run in textual order, so it exists when the block fills it.
     */
    private static final SparseArray<HyperCellLayoutParams> NORMAL_PARAMS = new SparseArray<>();

    /**
     * Returns the table entry for the child's view id, or the child's own parameters when the
     * active table has no entry for that id. For example, at level 1 a child whose id is
     * R.id.summary resolves to the entry with margins (0, 10, 0).
     */
    @Override
    public HyperCellLayoutParams getLayoutParams(View view) {
        HyperCellLayoutParams childViewLayoutParams = getChildViewLayoutParamsSafe(view);
        int viewId = childViewLayoutParams.viewId;
        HyperCellLayoutParams templateParams;
        // Only a level of exactly 1 selects NORMAL_PARAMS. Any other value, including 0 or a
        // negative number, falls through to LARGE_PARAMS.
        if (getLevel() == 1) {
            templateParams = NORMAL_PARAMS.get(viewId);
        } else {
            templateParams = LARGE_PARAMS.get(viewId);
        }
        return templateParams != null ? templateParams : childViewLayoutParams;
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup root) {
        // The parent's auxiliary views are added before the app icon view.
        super.onAddAuxiliaryViews(root);
        AbstractMarkTemplate.addAuxiliaryView(root, this.mContext, R.id.app_icon);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup root) {
        super.onPreBuildViewTree(root);
        // The child count is read once, so the loop covers only the children present at this
        // point.
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = root.getChildAt(i);
            HyperCellLayoutParams lp = getChildViewLayoutParamsSafe(view);
            // For a child with no table entry, dstParams is the same object as lp, so the helpers
            // receive one object twice.
            HyperCellLayoutParams dstParams = getLayoutParams(view);
            setGravity(lp, dstParams);
            setMargin(lp, dstParams);
            setPriority(lp, dstParams);
        }
    }

    static {
        // The open_button entry is the only one in either table whose flag is set to 1.
        HyperCellLayoutParams params_r_0 = AbstractMarkTemplate.generateLayoutParams(1, 0.0f, 0.0f, 16, 0);
        params_r_0.setMargins(0, 0, 16);
        NORMAL_PARAMS.put(R.id.breath_view, params_r_0);
        NORMAL_PARAMS.put(R.id.app_icon, AbstractMarkTemplate.generateLayoutParams(2, 0.0f, 1.0f, 16, 1));
        HyperCellLayoutParams params_r_2 = AbstractMarkTemplate.generateLayoutParams(3, 0.0f, 0.0f, 16, 2);
        params_r_2.setMargins(0, 0, 0);
        NORMAL_PARAMS.put(R.id.install_button, params_r_2);
        HyperCellLayoutParams params_r_3 = AbstractMarkTemplate.generateLayoutParams(3, 0.0f, 0.0f, 16, 3);
        params_r_3.setMargins(8, 0, 0);
        params_r_3.flag = 1;
        NORMAL_PARAMS.put(R.id.open_button, params_r_3);
        HyperCellLayoutParams params_r_4 = AbstractMarkTemplate.generateLayoutParams(2, 0.0f, 0.0f, 0, 4);
        params_r_4.setMargins(0, 10, 0);
        NORMAL_PARAMS.put(R.id.summary, params_r_4);
        HyperCellLayoutParams params_r_5 = AbstractMarkTemplate.generateLayoutParams(1, 0.0f, 0.0f, 8388629, 5);
        params_r_5.setMargins(10, 0, 0);
        NORMAL_PARAMS.put(R.id.btn_delete, params_r_5);
        HyperCellLayoutParams params_r_6 = AbstractMarkTemplate.generateLayoutParams(1, 0.0f, 0.0f, 8388629, 6);
        params_r_6.setMargins(10, 0, 0);
        // For every key it sets, an explicit put below decides the final LARGE_PARAMS entry,
        // whatever putAndCreate placed there.
        LARGE_PARAMS = MathUtils.putAndCreate(NORMAL_PARAMS, R.id.diffuse_view, params_r_6);
        LARGE_PARAMS.put(R.id.app_icon, AbstractMarkTemplate.generateLayoutParams(1, 0.0f, 0.0f, 0, 0));
        HyperCellLayoutParams params_l_1 = AbstractMarkTemplate.generateLayoutParams(1, 0.0f, 0.0f, 16, 1);
        params_l_1.setMargins(0, 0, 16);
        LARGE_PARAMS.put(R.id.breath_view, params_l_1);
        HyperCellLayoutParams params_l_2 = AbstractMarkTemplate.generateLayoutParams(2, 0.0f, 1.0f, 16, 2);
        params_l_2.setMargins(0, 0, 0);
        LARGE_PARAMS.put(R.id.install_button, params_l_2);
        HyperCellLayoutParams params_l_3 = AbstractMarkTemplate.generateLayoutParams(2, 0.0f, 0.0f, 0, 3);
        params_l_3.setMargins(0, 4, 0);
        params_l_3.flag = 1;
        LARGE_PARAMS.put(R.id.open_button, params_l_3);
        HyperCellLayoutParams params_l_4 = AbstractMarkTemplate.generateLayoutParams(2, 0.0f, 0.0f, 0, 4);
        params_l_4.setMargins(0, 10, 0);
        LARGE_PARAMS.put(R.id.summary, params_l_4);
        HyperCellLayoutParams params_l_5 = AbstractMarkTemplate.generateLayoutParams(2, 0.0f, 0.0f, 0, 5);
        params_l_5.setMargins(0, 10, 0);
        LARGE_PARAMS.put(R.id.btn_delete, params_l_5);
        HyperCellLayoutParams params_l_6 = AbstractMarkTemplate.generateLayoutParams(1, 0.0f, 0.0f, 8388629, 6);
        params_l_6.setMargins(10, 0, 0);
        // SparseArray.put replaces an existing mapping, so params_l_6 is the diffuse_view entry
        // that remains in LARGE_PARAMS.
        LARGE_PARAMS.put(R.id.diffuse_view, params_l_6);
    }
}
