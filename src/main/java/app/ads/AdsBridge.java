package app.ads;

import z4.Ad;

/**
 * Adds no members of its own; it only gives Ad a type in this package.
 */
public interface AdsBridge extends Ad {
}
