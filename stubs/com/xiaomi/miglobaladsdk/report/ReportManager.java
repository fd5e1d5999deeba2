// Stand-in for the mediation ad SDK's page-view bookkeeping (not served by any registry): the
// request time and the pending page-view record of each ad position.
package com.xiaomi.miglobaladsdk.report;

import java.util.HashMap;
import java.util.Map;

public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public static class PvRecord {
        private final long requestTime;

        public PvRecord(long requestTime) {
            this.requestTime = requestTime;
        }

        public long getRequestTime() {
            return requestTime;
        }
    }

    private final Map<String, Long> requestTimes = new HashMap<>();
    private final Map<String, PvRecord> pvRecords = new HashMap<>();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setRequestTime(String positionId, long time) {
        requestTimes.put(positionId, time);
    }

    public synchronized boolean hasRequest(String positionId) {
        return pvRecords.containsKey(positionId);
    }

    public synchronized PvRecord getPvRecord(String positionId) {
        return pvRecords.get(positionId);
    }

    public synchronized void setPvRecord(String positionId, PvRecord record) {
        if (record == null) {
            pvRecords.remove(positionId);
        } else {
            pvRecords.put(positionId, record);
        }
    }
}
