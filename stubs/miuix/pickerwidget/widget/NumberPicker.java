// Stand-in for miuix's number picker (the miuix UI library, which no registry serves): the value
// range and the listener told of each change.
package miuix.pickerwidget.widget;

import android.content.Context;
import android.widget.LinearLayout;
import picker.ValueChangeListener;

public class NumberPicker extends LinearLayout {
    public boolean k1;
    public int value;
    public ValueChangeListener listener;

    public NumberPicker(Context context) {
        super(context);
    }

    public void setValue(int newValue) {
        int oldValue = value;
        value = newValue;
        if (listener != null && oldValue != newValue) {
            listener.onPickerChanged(this, oldValue, newValue);
        }
    }
}
