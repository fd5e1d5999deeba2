/*
 * Callback receiving a long time, a Bundle and two strings per event.
 */
package app.flags;

import android.os.Bundle;

public interface BundleEventListener {
    void onEvent(long time, Bundle bundle, String first, String second);
}
