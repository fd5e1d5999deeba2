/*
 * Builds two static int arrays once at class load, sized from EnumValues.of(5) and
 * EnumValues.of(7), where each filled index holds its own number and index 0 stays 0.
 */
package app.flags;

import enums.EnumValues;

// Lookup tables mapping enum ordinals to switch case numbers.
public abstract class IndexTable {

    public static final int[] indexTableA;
    public static final int[] indexTableB;


    static {
        // Needs at least five entries: the handlers catch only NoSuchFieldError, so a shorter
        // array throws ArrayIndexOutOfBoundsException and class initialization fails.
        indexTableA = new int[EnumValues.of(5).length];
        try {
            indexTableA[1] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            indexTableA[2] = 2;
        } catch (NoSuchFieldError noSuchFieldError2) {
        }
        try {
            indexTableA[3] = 3;
        } catch (NoSuchFieldError noSuchFieldError3) {
        }
        try {
            indexTableA[4] = 4;
        } catch (NoSuchFieldError noSuchFieldError4) {
        }
        // Entries 1 to 6 are set, so at least seven are needed; any index past 6 keeps 0, like
        // index 0.
        indexTableB = new int[EnumValues.of(7).length];
        try {
            indexTableB[1] = 1;
        } catch (NoSuchFieldError noSuchFieldError5) {
        }
        try {
            indexTableB[2] = 2;
        } catch (NoSuchFieldError noSuchFieldError6) {
        }
        try {
            indexTableB[3] = 3;
        } catch (NoSuchFieldError noSuchFieldError7) {
        }
        try {
            indexTableB[4] = 4;
        } catch (NoSuchFieldError noSuchFieldError8) {
        }
        try {
            indexTableB[5] = 5;
        } catch (NoSuchFieldError noSuchFieldError9) {
        }
        try {
            indexTableB[6] = 6;
        } catch (NoSuchFieldError noSuchFieldError10) {
        }
    }
}
