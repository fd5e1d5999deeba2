/*
 * Cache key for a launcher shortcut icon. Equality, hashing and the disk-cache digest all derive
 * from one string built from packageName, shortcutId and userKey. The fields are public and
 * mutable, but the digest bytes are kept after the first updateDiskCacheKey, so they should be set
 * before that call.
 */
package app.icons;

import com.bumptech.glide.load.Key;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

public final class ShortcutKey implements Key {


    public volatile byte[]  cachedKey;
    public String packageName;
    public String shortcutId;
    public String userKey;

    public ShortcutKey(){

    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        if(cachedKey == null) {
            cachedKey = toKeyString().getBytes(CHARSET);
        }
        messageDigest.update(cachedKey);

    }

    /**
     * For example, packageName "com.example", shortcutId "compose" and userKey "0" give
     * "com.example_s_compose_0". A null field is appended as "null".
     */
    public String toKeyString() {
        return new StringBuilder()
                .append(packageName)
                .append("_s_")
                .append(shortcutId)
                .append("_")
                .append(userKey)
                .toString();
    }
    @Override
    public boolean equals(@Nullable Object o) {
        if (o instanceof ShortcutKey) {
            String keyString = ((ShortcutKey) o).toKeyString();
            return toKeyString().equals(keyString);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return toKeyString().hashCode();
    }
}
