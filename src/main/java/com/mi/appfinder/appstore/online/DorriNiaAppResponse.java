package com.mi.appfinder.appstore.online;

import java.util.List;

/**
 * The app store's online search answer (read with Gson): its experiment id and the apps found.
 */
public class DorriNiaAppResponse {
    public String expId;
    public List<DorriNiaAppInfo> list;
}
