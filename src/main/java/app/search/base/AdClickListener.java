package app.search.base;

/**
 * Implemented by whatever needs to react to an ad click.
 */
public interface AdClickListener {

    /**
     * Callback when ad is clicked
     */
    void onAdClicked();
}
