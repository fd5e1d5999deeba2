/*
 * Reports whether a config fetch succeeded (true) or failed.
 */
package com.mi.appfinder.ui.config.remote;

public interface FetchCallback {
    void onFetchComplete(boolean z);
}
