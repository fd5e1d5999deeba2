// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): an ad image and its address.
package E4;

import android.net.Uri;

public class Image {
    public final Uri uri;

    public Image(Uri uri) {
        this.uri = uri;
    }
}
