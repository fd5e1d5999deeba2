// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the paid value of an impression, in micros of the currency.
package z4;

public class AdValue {
    private final long value;
    private final String currencyCode;

    public AdValue(long value, String currencyCode) {
        this.value = value;
        this.currencyCode = currencyCode;
    }

    public long getValue() {
        return value;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
