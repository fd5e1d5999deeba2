// Stand-in for miuix's spinner (the miuix UI library, which no registry serves): Android's Spinner.
package miuix.appcompat.widget;

import android.content.Context;

public class Spinner extends android.widget.Spinner {
    public Spinner(Context context) {
        super(context);
    }
}
