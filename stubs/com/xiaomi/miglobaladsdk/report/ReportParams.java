// Stand-in for the mediation ad SDK's report event (not served by any registry): the event type
// and every field the app's report helper sets, kept by name.
package com.xiaomi.miglobaladsdk.report;

import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;
import com.xiaomi.miglobaladsdk.internal.bean.SessionInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReportParams {
    public final String eventType;
    public final Map<String, Object> values;

    ReportParams(ReportParamsBuilder builder) {
        eventType = builder.eventType;
        values = new LinkedHashMap<>(builder.values);
    }

    public static class ReportParamsBuilder {
        private String eventType;
        private final Map<String, Object> values = new LinkedHashMap<>();

        private ReportParamsBuilder set(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public ReportParamsBuilder setEventType(String eventType) {
            this.eventType = eventType;
            return set("eventType", eventType);
        }

        public ReportParamsBuilder putParam(String key, String value) { return set(key, value); }
        public ReportParamsBuilder setSessionInfo(SessionInfo sessionInfo) { return set("sessionId", sessionInfo == null ? null : sessionInfo.getSessionId()); }
        public ReportParamsBuilder setPositionId(String value) { return set("positionId", value); }
        public ReportParamsBuilder setDspPositionId(String value) { return set("dspPositionId", value); }
        public ReportParamsBuilder setPayload(String value) { return set("payload", value); }
        public ReportParamsBuilder setSource(String value) { return set("source", value); }
        public ReportParamsBuilder setSubType(String value) { return set("subType", value); }
        public ReportParamsBuilder setDcId(String value) { return set("dcId", value); }
        public ReportParamsBuilder setAppId(String value) { return set("appId", value); }
        public ReportParamsBuilder setAppKey(String value) { return set("appKey", value); }
        public ReportParamsBuilder setAppName(String value) { return set("appName", value); }
        public ReportParamsBuilder setAdTypeName(String value) { return set("adTypeName", value); }
        public ReportParamsBuilder setFlag(String value) { return set("flag", value); }
        public ReportParamsBuilder setTag(String value) { return set("tag", value); }
        public ReportParamsBuilder setBidToken(String value) { return set("bidToken", value); }
        public ReportParamsBuilder setBidderName(String value) { return set("bidderName", value); }
        public ReportParamsBuilder setCountKey(String value) { return set("countKey", value); }
        public ReportParamsBuilder setCountValue(String value) { return set("countValue", value); }
        public ReportParamsBuilder setErrorCode(String value) { return set("errorCode", value); }
        public ReportParamsBuilder setErrorMsg(String value) { return set("errorMsg", value); }
        public ReportParamsBuilder setReason(String value) { return set("reason", value); }
        public ReportParamsBuilder setReasonCode(String value) { return set("reasonCode", value); }
        public ReportParamsBuilder setReasonText(String value) { return set("reasonText", value); }
        public ReportParamsBuilder setRealTagId(String value) { return set("realTagId", value); }
        public ReportParamsBuilder setRenderType(String value) { return set("renderType", value); }
        public ReportParamsBuilder setWinPrice(String value) { return set("winPrice", value); }
        public ReportParamsBuilder setAdType(int value) { return set("adType", value); }
        public ReportParamsBuilder setAdsCount(int value) { return set("adsCount", value); }
        public ReportParamsBuilder setRequestCount(int value) { return set("requestCount", value); }
        public ReportParamsBuilder setElapsedSeconds(int value) { return set("elapsedSeconds", value); }
        public ReportParamsBuilder setTimeoutFlag(boolean value) { return set("timeoutFlag", value); }
        public ReportParamsBuilder setValue(long value) { return set("value", value); }
        public ReportParamsBuilder setShowTime(long value) { return set("showTime", value); }
        public ReportParamsBuilder setTotalDuration(long value) { return set("totalDuration", value); }
        public ReportParamsBuilder setDuration(Long value) { return set("duration", value); }
        public ReportParamsBuilder setLatency(Long value) { return set("latency", value); }
        public ReportParamsBuilder setImpressValue(AdImpressValue value) { return set("impressValue", value); }

        public ReportParams build() {
            return new ReportParams(this);
        }
    }
}
