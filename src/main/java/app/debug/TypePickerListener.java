/*
 * A dialog click handler that turns the chosen list position into a Java type and asks
 * DebugActivity to apply the held key and value as that type.
 */
package app.debug;

import android.content.DialogInterface;

import com.mi.appfinder.ui.debug.DebugActivity;

public final class TypePickerListener implements DialogInterface.OnClickListener {
    public final DebugActivity activity;
    public final String key;
    public final String value;

    public TypePickerListener(DebugActivity debugActivity, String key, String value) {
        this.activity = debugActivity;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int state = DebugActivity.state;
        // The picked item selects the type the value is stored as; anything else is a String.
        Class type = which != 1 ? which != 2 ? which != 3 ? which != 4 ? String.class : Boolean.class : Float.class : Long.class : Integer.class;
        // For example, which = 3 passes Float.class, and which = 0 passes String.class.
        DebugActivity debugActivity = this.activity;
        debugActivity.applyValue(type, this.key, this.value);
    }
}
