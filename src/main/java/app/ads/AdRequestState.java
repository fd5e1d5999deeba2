/*
 * Extends AdRequest with three values fixed at construction: a CarouselItem, request options and a
 * session id, all held in public final fields.
 */
package app.ads;

import adcore.AdRequest;
import adcore.AdRequestOptions;

import android.os.Bundle;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class AdRequestState extends AdRequest implements AdCache {
    public final CarouselItem config;
    public final AdRequestOptions request;
    public final String sessionId;

    public AdRequestState(String primaryText, LinkedHashSet linkedHashSet, String secondaryText, LinkedHashMap linkedHashMap, Bundle bundle, HashSet hashSet, HashSet hashSet2, LinkedHashMap linkedHashMap2, CarouselItem carouselItem, AdRequestOptions requestOptions, String sessionId) {
        // The first eight arguments go to AdRequest unchanged and in the same order; only the last
        // three are kept here.
        super(primaryText, linkedHashSet, secondaryText, linkedHashMap, bundle, hashSet, hashSet2, linkedHashMap2);
        this.config = carouselItem;
        this.request = requestOptions;
        this.sessionId = sessionId;
    }
}
