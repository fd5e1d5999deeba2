// Stand-in for the mediation ad SDK (not served by any registry): how a native ad load is configured.
package com.xiaomi.miglobaladsdk.nativead.api;

public class LoadConfigBean {
    public static final class NativeAdOptions {
        public static final int ADCHOICES_TOP_LEFT = 0;
        public static final int ADCHOICES_TOP_RIGHT = 1;
        public static final int ADCHOICES_BOTTOM_RIGHT = 2;
        public static final int ADCHOICES_BOTTOM_LEFT = 3;

        private NativeAdOptions() {
        }
    }

    public final int nativeAdSize;
    public final boolean isIconNative;
    public final int mediaExplds;
    public final int positionAB;
    public final String cuppContentUrl;

    LoadConfigBean(Builder builder) {
        nativeAdSize = builder.nativeAdSize;
        isIconNative = builder.isIconNative;
        mediaExplds = builder.mediaExplds;
        positionAB = builder.positionAB;
        cuppContentUrl = builder.cuppContentUrl;
    }

    public static class Builder {
        private int nativeAdSize = 1;
        private boolean isIconNative;
        private int mediaExplds;
        private int positionAB = NativeAdOptions.ADCHOICES_TOP_RIGHT;
        private String cuppContentUrl;

        public Builder setNativeAdSize(int size) { nativeAdSize = size; return this; }
        public Builder setIsIconNative(boolean iconNative) { isIconNative = iconNative; return this; }
        public Builder setMediaExplds(int explds) { mediaExplds = explds; return this; }
        public Builder setAdChoicesPosition(int position) { positionAB = position; return this; }
        public Builder setCuppContentUrl(String url) { cuppContentUrl = url; return this; }

        public LoadConfigBean build() {
            return new LoadConfigBean(this);
        }
    }
}
