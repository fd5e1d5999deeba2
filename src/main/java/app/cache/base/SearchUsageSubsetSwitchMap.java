/*
 * Holds a table from SearchUsageType ordinals to case numbers 1 through 10, filled once when the
 * class loads.
 */
package app.cache.base;

import usage.SearchUsageType;

// Ordinal lookup table used by switches over SearchUsageType.
public abstract class SearchUsageSubsetSwitchMap {
  public static final int[] $SwitchMap$usage$SearchUsageType;

  static {
    // Sized to the enum's length, so any ordinal not set below, such as 1, reads 0 and matches no
    // case.
    int[] ordinals = new int[SearchUsageType.values().length];
    try {
      // Ordinal 3 maps to case 1; ordinal 0 comes ninth, mapping to 9.
      ordinals[3] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[2] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[4] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[5] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[8] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[6] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[9] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[7] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[0] = 9;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[10] = 10;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$usage$SearchUsageType = ordinals;
  }
}
