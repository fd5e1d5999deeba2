/*
 * Minimal Binder that answers only the interface-descriptor query, with a fixed descriptor string,
 * and hands every other transaction code to the base Binder. asBinder returns the object itself
 * because it is the local binder.
 */
package finder.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class AppFinderStub extends Binder implements IInterface {
    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // 1598968902 is INTERFACE_TRANSACTION: answer with the interface descriptor
        if (i != 1598968902) {
            return super.onTransact(i, parcel, parcel2, i2);
        }
        parcel2.writeString("com.mi.appfinder.IAppFinder");
        return true;
    }
}
