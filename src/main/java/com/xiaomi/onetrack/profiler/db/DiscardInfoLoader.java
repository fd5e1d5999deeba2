/*
 * Loads the stored discard records for one mode flag as a Callable, so that
 * ProfilerMonitorDbManager can run the query on another thread and wait with a timeout. It reaches
 * the manager's private query through a static bridge. It turns an empty result, a null result or
 * any exception into null, and logs the exception.
 */
package com.xiaomi.onetrack.profiler.db;

import ads_mobile_sdk.MessageBuilders;

import com.xiaomi.onetrack.profiler.model.ExceedDiscardInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

class DiscardInfoLoader implements Callable {
    final boolean modeFlag;
    final ProfilerMonitorDbManager owner;

    public DiscardInfoLoader(ProfilerMonitorDbManager owner, boolean modeFlag) {
        this.owner = owner;
        this.modeFlag = modeFlag;
    }

    public HashMap<Integer, HashMap<String, ArrayList<ExceedDiscardInfo>>> loadDiscardInfo() throws Exception {
        HashMap<Integer, HashMap<String, ArrayList<ExceedDiscardInfo>>> exceedInfo;
        try {
            exceedInfo = ProfilerMonitorDbManager.loadExceedInfo(this.owner, this.modeFlag);
            // An empty map and null both come back as null, so callers test only for null.
            if (exceedInfo == null || exceedInfo.isEmpty()) {
                exceedInfo = null;
            }
        } catch (Exception e) {
            MessageBuilders.logException(e, new StringBuilder("getExceedDiscardMonitorInfoFromDB error: "), "ProfilerMonitorDBManager");
            exceedInfo = null;
        }

        return exceedInfo;
    }

    @Override
    public Object call() throws Exception {
        return loadDiscardInfo();
    }
}
