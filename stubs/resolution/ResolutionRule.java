// Stand-in for CameraX's resolution strategy (a camera device; camera-core is not served).
package resolution;

public enum ResolutionRule { HIGHEST }
