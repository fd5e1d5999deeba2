/*
 * Receives a result over Binder and hands it to the wrapped ResultReceiver, posting it to the
 * Handler in g when one is set.
 */
package ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.os.ResultReceiver;

import tasks.ResultReceiverFromIpc;

public final class ResultReceiverStub extends Binder implements ResultReceiverInterface {

    public final ResultReceiver resultReceiver;
    public static final int DEFAULT_VALUE = 0;

    public ResultReceiverStub(ResultReceiver resultReceiver) {
        this.resultReceiver = resultReceiver;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // enforceInterface throws a SecurityException when the caller's interface token is not
        // DESCRIPTOR.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(ResultReceiverInterface.DESCRIPTOR);
        }

        if (code == Binder.INTERFACE_TRANSACTION) {
            reply.writeString(ResultReceiverInterface.DESCRIPTOR);
            return true;
        }

        // Only FIRST_CALL_TRANSACTION carries a result; any other code falls back to Binder's
        // default handling.
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        final int resultCode = data.readInt();
        // The parcel holds the result code, then an int flag; a nonzero flag means a Bundle
        // follows, and zero means null data.
        final Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        final Handler handler = resultReceiver.g;
        if (handler != null) {
            handler.post(new ResultReceiverFromIpc(resultReceiver, resultCode, resultData, 3));
        } else {
            // With no Handler, the result goes to a on the binder thread that received the call.
            resultReceiver.a(resultCode, resultData);
        }
        return true;
    }
}
