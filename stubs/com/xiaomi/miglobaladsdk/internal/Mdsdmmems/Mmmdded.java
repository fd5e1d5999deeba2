// Stand-in for an internal of the Xiaomi ad SDK (not served): hears that an app open ad was dismissed.
package com.xiaomi.miglobaladsdk.internal.Mdsdmmems;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

public interface Mmmdded {
    void onAdDismissed(INativeAd ad);
}
