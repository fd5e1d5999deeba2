package ads.bridge;

import z4.Ad;

/**
 * Declares no members of its own; everything comes from Ad.
 */
public interface AdsBridge extends Ad {
}
