/*
 * Builds the one HandlerScheduler bound to the main Looper, created when this class initializes.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;

public abstract class MainScheduler {

    public static final HandlerScheduler mainScheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
}
