package com.mi.appfinder.ui.drawer.ApiClients;

import java.util.HashMap;

import logging.Logger;
import network.RetrofitHelper;
import network.SignedRequestBuilder;
import okhttp3.Call;

/** The server config request: the fetcher's parameters, as the query of the app server's config endpoint. */
public final class ServerConfigApi {
    public final HashMap params;

    public ServerConfigApi(HashMap params) {
        this.params = params;
    }

    /** The call to enqueue, or null when no request can be built (no server configured). */
    public Call getCall() {
        try {
            SignedRequestBuilder builder = new SignedRequestBuilder(RetrofitHelper.baseUrl + "server/config");
            if (params != null) {
                builder.addParams(params);
            }
            return RetrofitHelper.createClient().newCall(builder.build());
        } catch (Exception e) {
            Logger.warn("ServerConfigFetcher", "ServerConfig request not built", e);
            return null;
        }
    }
}
