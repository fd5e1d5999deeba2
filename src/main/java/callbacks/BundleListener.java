/*
 * Callback that receives a single Bundle through onBundle.
 */
package callbacks;

import android.os.Bundle;

public interface BundleListener {
    void onBundle(Bundle bundle);
}
