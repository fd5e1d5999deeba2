// Stand-in for miuix's time picker (the miuix UI library, which no registry serves): g is the
// 24-hour mode, h the morning half; b() shows the half, a() reports the time.
package miuix.pickerwidget.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class TimePicker extends FrameLayout {
    public boolean g;
    public boolean h = true;
    public String amPmText = "AM";
    public Runnable onTimeChanged;

    public TimePicker(Context context) {
        super(context);
    }

    public void a() {
        if (onTimeChanged != null) {
            onTimeChanged.run();
        }
    }

    public void b() {
        amPmText = g ? "" : (h ? "AM" : "PM");
    }
}
