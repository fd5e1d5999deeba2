package app.dispatch3;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * One holder that its callers use in several roles: the app's locale/region receiver holder
 * (the shared {@link #instance}), a search config over a context, a target with a kind tag, and a
 * bitmap cache of a given size.
 */
public final class DispatchHolder {

    /** The shared holder of the locale/region receiver, created once at start. */
    public static DispatchHolder instance;

    public final int kind;
    public final Object target;
    public final Object receiver;

    public DispatchHolder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
        this.receiver = null;
    }

    /** A search config over the app's context. */
    public DispatchHolder(Context context) {
        this(context, -1);
    }

    /** The receiver holder: kind is the ActionReceiver branch it registers (0, locale and region). */
    public DispatchHolder(byte unused, int kind) {
        this.kind = kind;
        this.target = null;
        this.receiver = new ActionReceiver(kind);
    }

    /** A bitmap cache of at most cacheSize bytes. */
    public DispatchHolder(int cacheSize) {
        this(new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        }, -2);
    }

    public static AccessibilityNodeInfoCompat.CollectionItemInfoCompat obtainCollectionItem(
            int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean selected) {
        return AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                rowIndex, rowSpan, columnIndex, columnSpan, false, selected);
    }
}
