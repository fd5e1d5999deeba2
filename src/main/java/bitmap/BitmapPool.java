package bitmap;

import android.graphics.Bitmap;

/** Hands out and takes back bitmaps, and trims what it keeps when memory runs low. */
public interface BitmapPool {
    Bitmap createBitmap(int width, int height, Bitmap.Config config);

    Bitmap createPooledBitmap(int width, int height, Bitmap.Config config);

    void recycleBitmap(Bitmap bitmap);

    void onTrimMemory(int level);
}
