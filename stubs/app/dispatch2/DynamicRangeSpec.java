// Stand-in for CameraX's dynamic range (a camera device; camera-core is not served): standard or unspecified.
package app.dispatch2;

public final class DynamicRangeSpec {
    public static final DynamicRangeSpec UNSPECIFIED = new DynamicRangeSpec(0);
    public static final DynamicRangeSpec STANDARD = new DynamicRangeSpec(1);

    public final int encoding;

    private DynamicRangeSpec(int encoding) {
        this.encoding = encoding;
    }
}
