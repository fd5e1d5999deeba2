// Stand-in for an internal interface of Google's User Messaging Platform (consent) SDK, which no
// registry serves under this name: a provider whose zzb() hands out the value it provides.
package com.google.android.gms.internal.consent_sdk;

public interface Provider {
    Object zzb();
}
