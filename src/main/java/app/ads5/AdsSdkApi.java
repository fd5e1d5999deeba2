package app.ads5;

import z4.Ad;

/**
 * Declares no members of its own; everything comes from Ad.
 */
public interface AdsSdkApi extends Ad {}
