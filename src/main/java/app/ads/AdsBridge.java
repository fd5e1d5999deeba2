package app.ads;

import adcore.BaseAd;

/**
 * Adds no members of its own; it only gives BaseAd a type in this package.
 */
public interface AdsBridge extends BaseAd {
}
