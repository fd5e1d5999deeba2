/*
 * Callback that receives a Bundle together with a String key.
 */
package callbacks;

import android.os.Bundle;

public interface KeyedBundleListener {
    void onKeyedBundle(String key, Bundle bundle);
}
