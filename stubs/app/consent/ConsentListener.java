// Stand-in for the Columbus consent library's listener (ad SDK, not served by any registry).
package app.consent;

public interface ConsentListener {
    void onConsentUpdate(ConsentResult result);
}
