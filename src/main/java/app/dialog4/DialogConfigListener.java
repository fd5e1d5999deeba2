/*
 * Forwards app-level configuration changes to a dialog root view, setting its g flag first, then
 * asks for a new layout. The layout is requested directly when h is set and the call is on the
 * view handler's thread; otherwise it is posted to that handler.
 */
package app.dialog4;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import miuix.appcompat.internal.widget.DialogRootView;

public final class DialogConfigListener implements ComponentCallbacks {
    public final DialogRootView rootView;

    public DialogConfigListener(DialogRootView rootView) {
        this.rootView = rootView;
    }

    @Override
    public final void onConfigurationChanged(final Configuration configuration) {
        DialogRootView dialogRootView = rootView;
        dialogRootView.g = true;
        dialogRootView.onConfigurationChanged(configuration);
        Handler handler = dialogRootView.getHandler();
        // A null handler, as when the view is detached, skips the relayout; the configuration was
        // still forwarded.
        if (handler == null) {
            return;
        }
        boolean isMainThread = (Looper.myLooper() == handler.getLooper());
        if (dialogRootView.h && isMainThread) {
            dialogRootView.requestLayout();
        } else {
            dialogRootView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            rootView.requestLayout();
                        }
                    });
        }
    }

    @Override
    public final void onLowMemory() {}
}
