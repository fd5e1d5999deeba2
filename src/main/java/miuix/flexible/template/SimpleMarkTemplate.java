/*
 * Applies no id table of its own: each child keeps the layout params getChildViewLayoutParamsSafe
 * returns.
 */
package miuix.flexible.template;

import cell.HyperCellLayoutParams;

import android.view.View;

public class SimpleMarkTemplate extends AbstractMarkTemplate {

    @Override
    public HyperCellLayoutParams getLayoutParams(View childView) {
        return getChildViewLayoutParamsSafe(childView);
    }

}
