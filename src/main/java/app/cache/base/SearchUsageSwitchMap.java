/*
 * Fills a table from SearchUsageType ordinals 0 to 10 to case numbers 1 to 11 when the class
 * loads.
 */
package app.cache.base;

import usage.SearchUsageType;

// Ordinal lookup table used by switches over SearchUsageType.
public abstract class SearchUsageSwitchMap {
  public static final int[] $SwitchMap$usage$SearchUsageType;

  static {
    // Each slot starts at 0; every ordinal from 0 to 10 gets a nonzero case here.
    int[] ordinals = new int[SearchUsageType.values().length];
    try {
      ordinals[0] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[1] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[3] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      // Cases do not follow ordinal order: ordinal 3 gets case 3 but ordinal 2 gets 4, and ordinal
      // 8 gets 7.
      ordinals[2] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[4] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[5] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[8] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[6] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[9] = 9;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[7] = 10;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[10] = 11;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$usage$SearchUsageType = ordinals;
  }
}
