// Stand-in for the mediation ad SDK's constants (not served by any registry): the DSP names and
// the SDK's own server domains (none: there is no ad server here).
package com.xiaomi.miglobaladsdk;

import java.util.Collections;
import java.util.List;

public final class Const {
    private Const() {
    }

    public static boolean isFaceBook(String source) {
        return "fb".equals(source) || "facebook".equals(source);
    }

    public static List<String> getDomainList() {
        return Collections.emptyList();
    }
}
