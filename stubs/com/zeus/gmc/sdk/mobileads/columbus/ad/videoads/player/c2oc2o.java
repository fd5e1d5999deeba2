// Stand-in for the Columbus SDK's video ad player view (the SDK is not served): a click on it is
// handed to its click listener.
package com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.player;

import android.view.View;

public class c2oc2o {
    public View.OnClickListener clickListener;

    public static void b(c2oc2o player, View view) {
        if (player.clickListener != null) {
            player.clickListener.onClick(view);
        }
    }
}
