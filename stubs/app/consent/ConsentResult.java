// Stand-in for the Columbus consent library's result (ad SDK, not served by any registry).
package app.consent;

public final class ConsentResult {
    public final boolean consented;

    public ConsentResult(boolean consented) {
        this.consented = consented;
    }
}
