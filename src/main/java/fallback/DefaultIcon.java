package fallback;

import android.graphics.Bitmap;

/**
 * The icon shown for a shortcut whose own icon does not load: a plain grey square.
 */
public final class DefaultIcon {
    public static final DefaultIcon INSTANCE = new DefaultIcon();

    public final Bitmap bitmap;

    private DefaultIcon() {
        bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF9E9E9E);
    }
}
