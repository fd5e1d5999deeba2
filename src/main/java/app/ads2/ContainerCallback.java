/*
 * Single-method sink for a loaded ad container, which may be null.
 */
package app.ads2;

import com.mi.appfinder.common.bean.FinderContainer;

public interface ContainerCallback {
    void onResult(FinderContainer finderContainer);
}
