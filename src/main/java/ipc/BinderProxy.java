/*
 * Wraps a binder; asBinder returns whatever the binder field holds.
 */
package ipc;

import android.os.IBinder;

public final class BinderProxy implements ResultReceiverInterface {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
