package ads.bridge;

import ads.core.AdBase;

/**
 * Declares no members of its own; everything comes from AdBase.
 */
public interface AdsBridge extends AdBase {
}
