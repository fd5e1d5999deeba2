// Stand-in for miuix's date and time picker (the miuix UI library, which no registry serves): it
// holds the picked instant and whether dates show in the lunar calendar.
package miuix.pickerwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DateTimePicker extends FrameLayout {
    private long timeInMillis = System.currentTimeMillis();
    private boolean lunarMode;

    public DateTimePicker(Context context) {
        super(context);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setLunarMode(boolean lunar) {
        lunarMode = lunar;
    }
}
