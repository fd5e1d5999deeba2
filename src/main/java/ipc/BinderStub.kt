package ipc

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

/**
 * A local binder that is its own interface, as a generated service stub is; subclasses attach it
 * under their interface descriptor.
 */
abstract class BinderStub : Binder(), IInterface {
    override fun asBinder(): IBinder = this
}
