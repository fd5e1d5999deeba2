package cropoptions;

/** The aspect ratio the image search's crop window keeps: FREE keeps none. */
public enum CropRatio {
    FREE
}
