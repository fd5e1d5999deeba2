package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;

/** Reads an image's type and orientation from its source, and decodes it. */
public interface ImageTypeReader {
    ImageHeaderParser.ImageType getImageType() throws IOException;

    int getOrientation() throws IOException;

    Bitmap decodeBitmap(BitmapFactory.Options options);

    /** Lets the source buffer grow no further, once the header is read; nothing to do by default. */
    default void limitToBuffer() {
    }
}
