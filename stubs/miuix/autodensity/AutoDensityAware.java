package miuix.autodensity;

/**
 * Stand-in for miuix's auto-density marker, which no registry serves: an activity implementing it
 * asks miuix to scale its density; without miuix nothing reads it.
 */
public interface AutoDensityAware {
}
