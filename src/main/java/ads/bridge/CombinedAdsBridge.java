package ads.bridge;

import ads.core.AdExtension;

/**
 * Joins z4.AdEventCallback and AdExtension under one type and declares nothing else.
 */
public interface CombinedAdsBridge extends z4.AdEventCallback, AdExtension {
}
