// Stand-in for the Columbus SDK's view tracker (ad SDK, not served by any registry): its view-change callback.
package com.zeus.gmc.sdk.mobileads.columbus.internal.cccoo22o2;

import android.view.View;
import android.view.ViewGroup;

public final class c2oicci2 {
    public interface c2oc2o {
        void coo2iico(View view, int state, ViewGroup parent);
    }
}
