package cropoptions;

/** The outline of the image search's crop window. */
public enum CropShape {
    RECTANGLE
}
