package listener;

/**
 * Told the new progress, in percent, whenever a progress view's value changes.
 */
public interface OnProgressChangedListener {
    void onProgressChanged(int progress);
}
