// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the size of a banner, in dp.
package banner;

public class AdSize {
    public static final AdSize DEFAULT = new AdSize(320, 50);

    private final int width;
    private final int height;
    public final int orientation;
    public final String name;
    public final boolean adaptive;

    public AdSize(int width, int height) {
        this(width, height, 0, null, false);
    }

    public AdSize(int width, int height, int orientation, String name, boolean adaptive) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.name = name;
        this.adaptive = adaptive;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
