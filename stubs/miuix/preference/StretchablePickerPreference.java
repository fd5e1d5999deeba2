// Stand-in for miuix's stretchable date picker preference (the miuix UI library, which no registry
// serves): v1 is the lunar mode; I(time, lunar) shows the picked time as the summary.
package miuix.preference;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class StretchablePickerPreference extends Preference {
    public boolean v1;

    public StretchablePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void I(long timeInMillis, boolean lunar) {
        setSummary(DateFormat.getDateFormat(getContext()).format(timeInMillis));
    }
}
