// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): a request check that failed, with its message and code.
package ads_mobile_sdk;

public class zzcis extends zzcio {
    public final String text;
    public final zzcjr code;

    public zzcis(String text, zzcjr code) {
        this.text = text;
        this.code = code;
    }

    @Override
    public String message() {
        return text;
    }
}
