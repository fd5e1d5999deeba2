/*
 * Toast base class whose static initializer uses reflection to make Toast's private mTN field, and
 * the mHandler field of that field's type, accessible; any reflection failure is caught and
 * ignored, so loading the class never fails because of it.
 */
package app.search9;

import android.content.Context;
import android.widget.Toast;

import java.lang.reflect.Field;

public abstract class CompatToast extends Toast {
    public static final int COMPAT_FLAG = 0;

    static {
        try {
            Field declaredField = Toast.class.getDeclaredField("mTN");
            declaredField.setAccessible(true);
            declaredField.getType().getDeclaredField("mHandler").setAccessible(true);
        } catch (Exception unused) {
        }
    }

    protected CompatToast(Context context) {
        super(context);
    }
}
