// Stand-in for the mediation ad SDK's impression revenue value (not served by any registry).
package com.xiaomi.miglobaladsdk.advalue;

public class AdImpressValue {
    public final long valueMicros;
    public final String currencyCode;

    public AdImpressValue(long valueMicros, String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }
}
