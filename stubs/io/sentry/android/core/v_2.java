// Sentry Android's main-looper handler as the app names it: posts to the main thread.
package io.sentry.android.core;

import android.os.Handler;
import android.os.Looper;

public class v_2 {
    public final Object source;
    public final Object a_4 = new Handler(Looper.getMainLooper());

    public v_2(Object source) {
        this.source = source;
    }
}
