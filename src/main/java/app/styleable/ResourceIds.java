/*
 * Holds three fixed integer resource id arrays for styleables, theme attributes and color
 * attributes, each listed in ascending order.
 */
package app.styleable;

public abstract class ResourceIds {

    public static final int[] styleableIds = {16842755, 16843551 };
    public static final int[] themeAttrIds = { 2130968751, 2130968904, 2130970108, 2130970112, 2130970114, 2130970117, 2130970254, 2130970494 };
    public static final int[] colorAttrIds = { 2130968702, 2130968943, 2130969516, 2130969574, 2130969597, 2130969599, 2130969600, 2130970084, 2130970217, 2130970691, 2130970694, 2130970783 };
}
