// Stand-in for the Columbus consent library's consent form holder (ad SDK, not served by any registry): the
// last consent result it was told.
package com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.a;

import app.consent.ConsentResult;

public final class b_2 {
    public ConsentResult result;
}
