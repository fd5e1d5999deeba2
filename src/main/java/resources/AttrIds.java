/*
 * Holds three fixed int arrays, built once in the static initializer and shared by every user.
 * Each array is in ascending order. pairAttrs holds two consecutive values, extraAttrs twenty-one
 * consecutive values and resourceAttrs twenty-nine values.
 */
package resources;

public abstract class AttrIds {

    public static final int[] resourceAttrs;
    public static final int[] pairAttrs;
    public static final int[] extraAttrs;
    static {
        pairAttrs = new int[]{2130969643, 2130969644};
        extraAttrs = new int[]{
                2130970296, 2130970297, 2130970298, 2130970299, 2130970300, 2130970301, 2130970302,
                2130970303, 2130970304, 2130970305, 2130970306, 2130970307, 2130970308, 2130970309,
                2130970310, 2130970311, 2130970312, 2130970313, 2130970314, 2130970315, 2130970316,
        };
        resourceAttrs = new int[]{
                16843039, 16843040, 16843840, 2130968763, 2130968795, 2130968796, 2130968797,
                2130968798, 2130968799, 2130968800, 2130968801, 2130968802, 2130968804, 2130968805,
                2130968806, 2130968807, 2130968808, 2130968809, 2130969547, 2130969847, 2130969848,
                2130969849, 2130970110, 2130970113, 2130970115, 2130970119, 2130970348, 2130970356,
                2130970361,
        };
    }
}
