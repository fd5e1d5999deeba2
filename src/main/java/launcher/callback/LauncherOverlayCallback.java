package launcher.callback;

import android.os.IInterface;

/**
 * The launcher's callback for its overlay (com.miui.launcher.overlay.ILauncherOverlayCallback):
 * the overlay tells it the slide progress and its state through binder transactions.
 */
public interface LauncherOverlayCallback extends IInterface {
}
