// Stand-in for the mediation ad SDK's ad space bean (not served by any registry): the app and
// position that an ad event belongs to.
package com.xiaomi.miglobaladsdk.internal.bean;

public class AdSpaceInfo {
    private final String positionId;
    private final String bucketId;
    private final String dcId;
    private final String appId;
    private final String appKey;
    private final String appName;
    private final String flag;

    public AdSpaceInfo(String positionId, String bucketId, String dcId, String appId, String appKey,
            String appName, String flag) {
        this.positionId = positionId;
        this.bucketId = bucketId;
        this.dcId = dcId;
        this.appId = appId;
        this.appKey = appKey;
        this.appName = appName;
        this.flag = flag;
    }

    public String getPositionId() { return positionId; }
    public String getBucketId() { return bucketId; }
    public String getDcId() { return dcId; }
    public String getAppId() { return appId; }
    public String getAppKey() { return appKey; }
    public String getAppName() { return appName; }
    public String getFlag() { return flag; }
}
