package app.ads5;

import adsbase.BaseAdsApi;

/**
 * Declares no members of its own; everything comes from BaseAdsApi.
 */
public interface AdsSdkApi extends BaseAdsApi {}
