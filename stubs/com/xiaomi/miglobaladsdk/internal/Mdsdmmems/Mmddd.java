// Stand-in for an internal of the Xiaomi ad SDK (not served): the SDK's own switch of one ad
// feature, which only the SDK reads; here it has nothing to switch.
package com.xiaomi.miglobaladsdk.internal.Mdsdmmems;

public final class Mmddd {
    public static void b(Mmddd target, boolean enabled, String value) {
    }
}
