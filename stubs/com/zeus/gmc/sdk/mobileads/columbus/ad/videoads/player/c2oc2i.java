// Stand-in for a Columbus SDK video ad player (ad SDK, not served by any registry): when its view changes, the
// pending player action runs.
package com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.player;

import android.view.View;
import android.view.ViewGroup;

public class c2oc2i {
    public static void b(c2oc2i player, Runnable action, View view, int state, ViewGroup parent) {
        action.run();
    }
}
