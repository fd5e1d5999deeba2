package app.crop;

/**
 * The crop types of CropTransformation: 0 TOP, 1 CENTER, 2 BOTTOM. toIndex gives the case that a
 * crop switch takes for a type.
 */
public final class CropType {

    private CropType() {
    }

    public static int toIndex(int cropType) {
        return cropType;
    }
}
