// Stand-in for miuix's checkable preference base (the miuix UI library, which no registry serves):
// androidx's CheckBoxPreference.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

public class BaseCheckBoxPreference extends CheckBoxPreference {
    public BaseCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
