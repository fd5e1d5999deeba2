/*
 * Abstract Binder base for the ContentLoader interface, with a zero flags constant.
 */
package ipc2;

import android.os.Binder;
import android.os.IInterface;

public abstract class ServiceStub extends Binder implements ContentLoader, IInterface {
    public static final int noFlags = 0;
}
