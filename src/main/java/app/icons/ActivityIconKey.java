/*
 * Identifies one activity icon for Glide's caches. The intent's component, the source id and the
 * user are joined into one key string, and equality, hashing and the disk-cache digest are all
 * derived from that string.
 */
package app.icons;

import com.bumptech.glide.load.Key;

import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

import androidx.annotation.Nullable;

import java.security.MessageDigest;

/**
 * A key from which application icons can be loaded
 */
public final class ActivityIconKey implements Key {
    public final Intent intent;
    public final UserHandle user;
    public final int sourceId;

    public volatile byte[] cachedKey;
    public ActivityIconKey(int sourceId, Intent intent) {
        this.intent = intent;
        UserHandle user = intent.getParcelableExtra("profile");
        // Without a "profile" extra the key takes the calling process's user, so the user part of
        // the key string is never empty here.
        this.user = user != null ? user : Process.myUserHandle();

        this.sourceId = sourceId;
    }
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The digest bytes are built once and kept. A concurrent first call only rebuilds the same
        // bytes from the same final fields.
        if(cachedKey == null) {
            cachedKey = toKeyString().getBytes(CHARSET);
        }
        messageDigest.update(cachedKey);
    }

    /**
     * Name used to uniquely identify this application instance.
     */
    public String toKeyString() {
        // The parts are joined with no separator. For example, sourceId 7 appears directly after
        // the component's text and is followed by the user handle's text.
        return new StringBuilder().append(intent.getComponent()).append(String.valueOf(sourceId)).append(user != null ? user.toString() : "").toString();
    }



    @Override
    public boolean equals(@Nullable Object o) {
        if (o instanceof ActivityIconKey) {
            String keyString = ((ActivityIconKey) o).toKeyString();
            return toKeyString().equals(keyString);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return toKeyString().hashCode();
    }
}
