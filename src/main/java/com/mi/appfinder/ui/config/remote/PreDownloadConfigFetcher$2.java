/*
 * Subclasses Gson's TypeToken so the ServerConfigBean type survives erasure for JSON
 * deserialization.
 */
package com.mi.appfinder.ui.config.remote;

import com.google.gson.reflect.TypeToken;
import com.mi.appfinder.ui.drawer.ApiClients.bean.ServerConfigBean;

class PreDownloadConfigFetcher$2 extends TypeToken<ServerConfigBean> {
    public PreDownloadConfigFetcher$2() {
    }
}
