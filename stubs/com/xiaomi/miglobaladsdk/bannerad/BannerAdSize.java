// Stand-in for the mediation ad SDK (not served by any registry): a requested banner size, in dp.
package com.xiaomi.miglobaladsdk.bannerad;

public class BannerAdSize {
    private final int width;
    private final int height;

    public BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
