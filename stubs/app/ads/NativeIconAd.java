// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): a loaded icon
// ad's headline, icon image and the loaded ad behind it (its response extras hold the AdChoices transparency url).
package app.ads;

import android.graphics.drawable.Drawable;

public abstract class NativeIconAd implements AdsBridge {
    public static class Icon {
        public final Drawable drawable;

        public Icon(Drawable drawable) {
            this.drawable = drawable;
        }
    }

    public String headline;
    public Icon icon;
    public E4.NativeAdImpl iconAd;
}
