// Stand-in for an animated view of the ad SDK's layout package (not served): takes each animator update.
package com.zeus.gmc.sdk.mobileads.layout.d;

import android.animation.ValueAnimator;

public interface s_2 {
    void a(ValueAnimator animator);
}
