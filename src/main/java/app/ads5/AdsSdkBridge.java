/*
 * Adds no members; every method comes from BaseAdsBridge.
 */
package app.ads5;

import adsbase.BaseAdsBridge;

public interface AdsSdkBridge extends BaseAdsBridge {}
