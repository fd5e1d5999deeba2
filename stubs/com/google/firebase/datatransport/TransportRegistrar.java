// Stand-in for Firebase datatransport's component registrar (not served): the transport factory component
// is the registrar bound to the application context; nothing is sent from this machine.
package com.google.firebase.datatransport;

import android.content.Context;
import com.google.firebase.components.ComponentContainer;

public final class TransportRegistrar {
    public final Context context;

    private TransportRegistrar(Context context) {
        this.context = context;
    }

    public static Object a(ComponentContainer container) {
        return new TransportRegistrar(container.get(Context.class));
    }
}
