package app.dialog4;

import android.content.res.Configuration;

/** Receives rootview configuration changes for dialogs. */
public interface ConfigChangeCallback {
    /** Called when the configuration of the window has changed. */
    public void onConfigurationChanged(
            Configuration configuration, int insetLeft, int insetTop, int insetRight, int insetBottom);
}
