package app.capability;

/**
 * Told the outcome of an NLP permission request: the granted scope bits, or 0 or less when none.
 */
public interface ResultListener {
    void onResult(int result);
}
