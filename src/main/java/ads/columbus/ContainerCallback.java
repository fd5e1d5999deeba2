/*
 * Receives one loader's result: a container, or null on failure.
 */
package ads.columbus;

import com.mi.appfinder.common.bean.FinderContainer;

public interface ContainerCallback {
    void onResult(FinderContainer finderContainer);
}
