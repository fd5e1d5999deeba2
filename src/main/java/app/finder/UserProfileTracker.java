/*
 * Caches the serial number of every user profile returned by UserManager. refreshUserSerials
 * rebuilds the map under the instance lock; changeNotifier is a SystemEventReceiver tied back to
 * this tracker through ActionConsumer mode 3.
 */
package app.finder;

import app.dispatch3.SystemEventReceiver;
import app.dispatch5.SizeQuirks;
import app.tracking.ActionConsumer;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

public final class UserProfileTracker {
    /**
     * Wraps the constructor as a Context-to-instance function for SizeQuirks.
     */
    public static final SizeQuirks SERIAL_CACHE_FACTORY = new SizeQuirks((kotlin.jvm.functions.Function1<Context, Object>) UserProfileTracker::new);
    public final Context context;
    public final UserManager userManager;
    /**
     * Null until refreshUserSerials first runs; after that it maps each UserHandle to its Long
     * serial.
     */
    public ArrayMap userSerialNumbers;
    public final ArrayList listeners = new ArrayList();
    public final SystemEventReceiver changeNotifier = new SystemEventReceiver(
            1,
            new ActionConsumer(this, 3),
            false
    );

    public UserProfileTracker(Context context) {
        this.context = context;
        this.userManager = context.getSystemService(UserManager.class);
    }

    public final void refreshUserSerials() {
        synchronized (this) {
            // Each call replaces the map, so profiles removed since the last refresh disappear; a
            // null profile list leaves the new map empty.
            this.userSerialNumbers = new ArrayMap();
            List userProfiles = this.userManager.getUserProfiles();
            if (userProfiles != null) {
                for (Object obj : userProfiles) {
                    UserHandle handle = (UserHandle) obj;
                    long serialNumber = this.userManager.getSerialNumberForUser(handle);
                    this.userSerialNumbers.put(handle, Long.valueOf(serialNumber));
                }
            }
        }
    }
}
