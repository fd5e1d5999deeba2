/*
 * Toast subclass that only adds a static helper; loading the class runs the reflective setup in
 * its static block once.
 */
package app.tasks;

import android.content.Context;
import android.widget.Toast;

import java.lang.reflect.Field;

public abstract class CompatToast extends Toast {
    public static final int FLAG_NONE;

    static {
        FLAG_NONE = 0;
        // Makes the toast's internal handler reachable through reflection; failures are ignored.
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            tnField.getType().getDeclaredField("mHandler").setAccessible(true);
        } catch (Exception e) {
        }
    }

    public static Toast makeText(Context context, int resId, int duration) {
        CharSequence text = context.getResources().getText(resId);
        // The text is resolved with the caller's context, but the toast is created with the
        // application context, so it keeps no reference to the caller.
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    protected CompatToast(Context context) {
        super(context);
    }
}
