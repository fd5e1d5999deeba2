// Stand-in for a Columbus SDK video ad player (ad SDK, not served by any registry): when its view changes, the
// pending player action runs.
package com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.player;

import android.view.View;
import android.view.ViewGroup;

public class cicc2iiccc {
    public static void a(cicc2iiccc player, Runnable action, View view, int state, ViewGroup parent) {
        action.run();
    }
}
