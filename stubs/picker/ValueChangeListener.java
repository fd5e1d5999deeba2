// Stand-in for miuix's number picker listener (the miuix UI library, which no registry serves).
package picker;

import miuix.pickerwidget.widget.NumberPicker;

public interface ValueChangeListener {
    void onPickerChanged(NumberPicker picker, int oldVal, int newVal);
}
