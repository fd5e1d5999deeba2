// Stand-in for miuix's radio set category (the miuix UI library, which no registry serves): its
// radio children (f1), its checked state and the listener k1 told of their changes.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;
import androidx.preference.PreferenceCategory;
import java.util.ArrayList;
import java.util.List;
import preferences.CheckStateListener;

public class RadioSetPreferenceCategory extends PreferenceCategory {
    public final List<RadioButtonPreference> f1 = new ArrayList<>();
    public CheckStateListener k1;
    public boolean checked;

    public RadioSetPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
