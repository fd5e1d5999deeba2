// Stand-in for CameraX's resolution selector (a camera device; camera-core is not served): an aspect ratio
// rule and a resolution rule.
package resolution;

public final class ResolutionPolicy {
    public final AspectRatioRule aspectRatio;
    public final ResolutionRule resolution;

    public ResolutionPolicy(AspectRatioRule aspectRatio, ResolutionRule resolution) {
        this.aspectRatio = aspectRatio;
        this.resolution = resolution;
    }
}
