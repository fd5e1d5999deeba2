package launcher.callback;

import android.os.IBinder;

/**
 * The launcher's overlay callback in another process: calls are transacted on remote.
 */
public final class LauncherOverlayCallbackProxy implements LauncherOverlayCallback {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
