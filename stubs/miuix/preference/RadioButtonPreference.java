// Stand-in for miuix's radio button preference (the miuix UI library, which no registry serves):
// e1 is its checked state.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

public class RadioButtonPreference extends BaseCheckBoxPreference {
    public boolean e1;

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        e1 = checked;
        super.setChecked(checked);
    }
}
