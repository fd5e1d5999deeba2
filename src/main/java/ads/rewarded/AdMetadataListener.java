/*
 * Callback contract with one notification that ad metadata has changed.
 */
package ads.rewarded;

public interface AdMetadataListener {
    void onAdMetadataChanged();
}
