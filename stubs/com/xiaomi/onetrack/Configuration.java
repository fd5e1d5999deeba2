// Stand-in for the OneTrack analytics SDK's configuration (onetrack is not served by any
// registry): the ids, mode and region the app sets, and the part of it the event cache stores.
package com.xiaomi.onetrack;

import org.json.JSONException;
import org.json.JSONObject;

public final class Configuration {
    public final String appId;
    public final String projectId;
    public final String privateKeyId;
    public final OneTrack.Mode mode;
    public final boolean international;
    public final String region;

    private Configuration(Builder b) {
        appId = b.appId;
        projectId = b.projectId;
        privateKeyId = b.privateKeyId;
        mode = b.mode;
        international = b.international;
        region = b.region;
    }

    public static String partConfigToJson(Configuration config) {
        if (config == null) return "";
        JSONObject json = new JSONObject();
        try {
            json.put("appId", config.appId);
            json.put("projectId", config.projectId);
            json.put("international", config.international);
            json.put("region", config.region);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    public static Configuration partConfigFromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            return new Builder().setAppId(json.optString("appId", null))
                    .setProjectId(json.optString("projectId", null))
                    .setInternational(json.optBoolean("international"))
                    .setRegion(json.optString("region", null)).build();
        } catch (JSONException e) {
            return null;
        }
    }

    public static final class Builder {
        private String appId;
        private String projectId;
        private String privateKeyId;
        private OneTrack.Mode mode = OneTrack.Mode.APP;
        private boolean international;
        private String region;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setPrivateKeyId(String privateKeyId) {
            this.privateKeyId = privateKeyId;
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setInternational(boolean international) {
            this.international = international;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
