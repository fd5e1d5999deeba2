// Stand-in for the Columbus consent library's consent update step (ad SDK, not served by any registry): the
// holder keeps the new result.
package com.zeus.gmc.sdk.mobileads.columbus.cmpLib.internal.a;

import app.consent.ConsentResult;

public final class a {
    public static void a(b_2 holder, ConsentResult result) {
        holder.result = result;
    }
}
