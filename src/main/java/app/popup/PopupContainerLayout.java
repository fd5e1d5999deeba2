/*
 * FrameLayout that hosts a DropdownPopup's content. It handles configuration changes by posting a
 * runnable, and releases the popup once it is detached from its window. The runnable is created
 * lazily on the first change, using that change's configuration, and the same instance is reposted
 * for every later change.
 */
package app.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import com.zeus.gmc.sdk.mobileads.columbus.internal.runnables.SelectorRunnable;

public final class PopupContainerLayout extends FrameLayout {
    public final DropdownPopup popup;
    public SelectorRunnable configRunnable;

    public PopupContainerLayout(Context context, DropdownPopup dropdownPopup) {
        super(context);
        this.popup = dropdownPopup;
    }

    @Override // android.view.View
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.configRunnable == null) {
            // Built only once, so it keeps the configuration from the first change it saw.
            this.configRunnable = new SelectorRunnable(17, this, configuration);
        }
        post(this.configRunnable);
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Release happens on every detach, before any queued configuration work is removed.
        this.popup.release();
        SelectorRunnable runnable = this.configRunnable;
        if (runnable != null) {
            // Removes a still-queued configuration runnable so it cannot run after the popup is
            // released.
            removeCallbacks(runnable);
        }
    }
}
