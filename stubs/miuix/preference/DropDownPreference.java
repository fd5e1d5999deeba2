// Stand-in for miuix's drop-down preference (the miuix UI library, which no registry serves): a
// list preference picked from a drop-down. k1 is the chosen value, i1 the adapter of the entries,
// d(value) asks the change listener and K(value) stores the choice.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

public class DropDownPreference extends androidx.preference.DropDownPreference {
    public String k1;
    public final ArrayAdapter<CharSequence> i1;

    public DropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        i1 = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item);
        if (getEntries() != null) {
            i1.addAll(getEntries());
        }
    }

    public boolean d(Object newValue) {
        return callChangeListener(newValue);
    }

    public void K(String value) {
        k1 = value;
        setValue(value);
    }
}
