// Stand-in for a WebViewClient of Google's User Messaging Platform (consent) SDK, which no registry
// serves under this name; the commercial web page uses it (kind 2) as its view's client, so pages
// and the links in them load inside that view.
package com.google.android.gms.internal.consent_sdk;

import android.webkit.WebViewClient;

public final class r_2 extends WebViewClient {
    public final Object owner;
    public final int kind;

    public r_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
