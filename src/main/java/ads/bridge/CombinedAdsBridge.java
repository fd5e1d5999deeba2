package ads.bridge;

import ads.core.AdCore;
import ads.core.AdExtension;

/**
 * Joins AdCore and AdExtension under one type and declares nothing else.
 */
public interface CombinedAdsBridge extends AdCore, AdExtension {
}
